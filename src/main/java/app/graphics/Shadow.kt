package app.graphics

import androidx.compose.ui.graphics.lerp

/**
 * A text shadow, held as a Compose shadow; Shadow() is the default one.
 */
@JvmInline
value class Shadow(
  val value: androidx.compose.ui.graphics.Shadow = androidx.compose.ui.graphics.Shadow()
) {
  companion object {
    /**
     * Shadow.None, which differs from the default Shadow() that the constructor uses.
     */
    val none = Shadow(androidx.compose.ui.graphics.Shadow.None)
  }
}

/**
 * A fraction of 0 gives start and 1 gives stop.
 */
fun lerpTextShadow(start: Shadow, stop: Shadow, fraction: Float): Shadow =
  Shadow(lerp(start.value, stop.value, fraction))
