package app.graphics

import androidx.compose.ui.graphics.lerp

/**
 * A colour as the text styles carry it, held as a Compose colour.
 */
@JvmInline
value class Color(val value: androidx.compose.ui.graphics.Color) {
  companion object {
    val defaultBackground = Color(androidx.compose.ui.graphics.Color.Transparent)
    val defaultForeground = Color(androidx.compose.ui.graphics.Color.Black)
    /**
     * Unspecified marks a colour that the style leaves unset.
     */
    val unspecified = Color(androidx.compose.ui.graphics.Color.Unspecified)
  }
}

/**
 * A fraction of 0 gives start and 1 gives stop. 0.5 mixes them halfway.
 */
fun lerpColor(start: Color, stop: Color, fraction: Float): Color =
  Color(lerp(start.value, stop.value, fraction))
