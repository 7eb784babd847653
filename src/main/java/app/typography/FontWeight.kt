/*
 * Wraps a Compose FontWeight so text styles can hold a weight and blend between two.
 */
package app.typography

import androidx.compose.ui.text.font.lerp

/**
 * A font weight, held as a Compose FontWeight.
 */
@JvmInline
value class FontWeight(val value: androidx.compose.ui.text.font.FontWeight) {
  companion object {
    val normal = FontWeight(androidx.compose.ui.text.font.FontWeight.Normal)
  }
}

/**
 * Compose's lerp blends the numeric weights; for example, Normal (400) to Bold (700) at 0.5 gives
 * 550.
 */
fun lerpFontWeight(start: FontWeight, stop: FontWeight, fraction: Float): FontWeight =
  FontWeight(lerp(start.value, stop.value, fraction))
