package app.style

import androidx.compose.ui.util.lerp

/**
 * How far text is moved up from the baseline, as a fraction of its font size.
 */
@JvmInline
value class BaselineShift(val multiplier: Float) {
  companion object {
    /**
     * A zero multiplier keeps text on the baseline.
     */
    val none = BaselineShift(0f)
  }
}

/**
 * Unclamped linear blend: 0f to 0.5f at fraction 0.5 gives 0.25f.
 */
fun lerpBaselineShift(start: BaselineShift, stop: BaselineShift, fraction: Float): BaselineShift =
  BaselineShift(lerp(start.multiplier, stop.multiplier, fraction))
