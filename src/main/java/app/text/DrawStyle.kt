package app.text

import androidx.compose.ui.text.PlatformSpanStyle
import androidx.compose.ui.text.lerp

/**
 * The platform part of a style, held as Compose's PlatformSpanStyle.
 */
@JvmInline
value class DrawStyle(val value: PlatformSpanStyle) {
  companion object {
    /**
     * The Compose default carries no platform-specific settings.
     */
    val default = DrawStyle(PlatformSpanStyle.Default)
  }
}

/**
 * Blending is left to Compose's PlatformSpanStyle lerp; internal keeps it within this module.
 */
internal fun lerpDrawStyle(start: DrawStyle, stop: DrawStyle, fraction: Float): DrawStyle =
  DrawStyle(lerp(start.value, stop.value, fraction))
