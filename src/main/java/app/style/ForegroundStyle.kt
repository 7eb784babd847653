package app.style

import app.graphics.Color
import app.graphics.lerpColor

/**
 * The colour text is drawn in; built from Color.unspecified it means the style sets none.
 */
@JvmInline
value class ForegroundStyle private constructor(val color: Color) {
  /**
   * other is called only when no colour is set, so the fallback is not built otherwise.
   */
  fun orElse(other: () -> ForegroundStyle): ForegroundStyle =
    if (color != Color.unspecified) this else other()

  companion object {
    fun fromColor(color: Color) = ForegroundStyle(color)
  }
}

fun lerpForegroundStyle(
  start: ForegroundStyle,
  stop: ForegroundStyle,
  fraction: Float
): ForegroundStyle =
  ForegroundStyle.fromColor(lerpColor(start.color, stop.color, fraction))
