package app.style

import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.lerp

/**
 * Horizontal scale and skew of the glyphs, held as Compose's TextGeometricTransform.
 */
@JvmInline
value class GeometricTransform(val value: TextGeometricTransform) {
  companion object {
    /**
     * The default transform has scaleX 1 and skewX 0, so glyphs are drawn unchanged.
     */
    val none = GeometricTransform(TextGeometricTransform())
  }
}

/**
 * Scale and skew are each blended by Compose's lerp.
 */
fun lerpGeometricTransform(
  start: GeometricTransform,
  stop: GeometricTransform,
  fraction: Float
): GeometricTransform =
  GeometricTransform(lerp(start.value, stop.value, fraction))
