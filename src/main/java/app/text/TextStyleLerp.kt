/*
 * Interpolates two TextStyle values property by property and fills a style's unset properties with
 * defaults. lerp sends size, weight, colours, baseline shift, geometric transform and shadow to
 * blending helpers. Properties that cannot blend go to lerpDiscrete, which picks one side at the
 * halfway point. Null inputs are swapped for neutral values first, so each helper always gets two
 * values. resolveStyle and DefaultStyleProvider share the file-level default constants.
 */
package app.text

import app.graphics.Color
import app.graphics.Shadow
import app.graphics.lerpColor
import app.graphics.lerpTextShadow
import app.locale.LocaleList
import app.style.BaselineShift
import app.style.ForegroundStyle
import app.style.GeometricTransform
import app.style.TextDrawStyle
import app.style.lerpBaselineShift
import app.style.lerpForegroundStyle
import app.style.lerpGeometricTransform
import app.typography.FontFamily
import app.typography.FontStyle
import app.typography.FontVariation
import app.typography.FontWeight
import app.typography.lerpFontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.lerp as lerpTextSize
import androidx.compose.ui.unit.sp

/**
 * resolveStyle uses this size whenever a style's fontSize is unspecified.
 */
private val unsetFontSize = 14.sp
private val defaultLetterSpacing = 0.sp
private val defaultBackgroundColor = Color.defaultBackground
private val defaultForegroundColor = Color.defaultForeground

fun lerp(start: TextStyle, stop: TextStyle, fraction: Float): TextStyle {
  val foregroundStyle = lerpForegroundStyle(start.foregroundStyle, stop.foregroundStyle, fraction)
  val fontFamily = lerpDiscrete(start.fontFamily, stop.fontFamily, fraction)
  // Blends only if both sizes are specified. Otherwise the result switches from start to stop at
  // fraction 0.5.
  val fontSize = lerpTextUnit(start.fontSize, stop.fontSize, fraction)
  // A missing weight counts as normal, so null-to-bold blends from normal instead of snapping.
  val startWeight = start.fontWeight ?: FontWeight.normal
  val endWeight = stop.fontWeight ?: FontWeight.normal
  val lerpedWeight = lerpFontWeight(startWeight, endWeight, fraction)
  val fontVariationSettings = lerpDiscrete(
    start.fontVariation,
    stop.fontVariation,
    fraction
  )
  val fontStyle = lerpDiscrete(
    start.fontStyle,
    stop.fontStyle,
    fraction
  )
  val fontFeatureSettings = lerpDiscrete(
    start.fontFeatureSettings,
    stop.fontFeatureSettings,
    fraction
  )
  val letterSpacing = lerpTextUnit(start.letterSpacing, stop.letterSpacing, fraction)
  // A missing shift counts as a zero shift. This differs from resolveStyle, which falls back to
  // BaselineShift.none.
  val baselineShift = lerpBaselineShift(
    start.baselineShift ?: BaselineShift(0f),
    stop.baselineShift ?: BaselineShift(0f),
    fraction
  )
  val textGeometricTransform = lerpGeometricTransform(
    start.textGeometricTransform ?: GeometricTransform.none,
    stop.textGeometricTransform ?: GeometricTransform.none,
    fraction
  )
  val localeList = lerpDiscrete(
    start.localeList, stop.localeList,
    fraction
  )
  // Colors go straight to lerpColor, and unspecified colors are not replaced first, unlike in
  // resolveStyle.
  val background = lerpColor(start.background, stop.background, fraction)
  val drawStyle = lerpDiscrete(
    start.drawStyle,
    stop.drawStyle,
    fraction
  )
  val textShadow = lerpTextShadow(
    start.textShadow ?: Shadow(),
    stop.textShadow ?: Shadow(),
    fraction
  )
  // Stays null only when both styles have no platform style; if only one is null it is lerped against
  // DrawStyle.default.
  val platformStyle =
    lerpPlatformStyle(start.platformStyle, stop.platformStyle, fraction)

  return TextStyle(
    foregroundStyle = foregroundStyle,
    fontSize = fontSize,
    fontWeight = lerpedWeight,
    fontVariation = fontVariationSettings,
    fontStyle = fontStyle,
    fontFamily = fontFamily,
    fontFeatureSettings = fontFeatureSettings,
    letterSpacing = letterSpacing,
    baselineShift = baselineShift,
    textGeometricTransform = textGeometricTransform,
    localeList = localeList,
    background = background,
    drawStyle = drawStyle,
    textShadow = textShadow,
    platformStyle = platformStyle
  )
}

private fun lerpPlatformStyle(a: DrawStyle?, b: DrawStyle?, fraction: Float): DrawStyle? {
  return if (a == null && b == null)
    null
  else
    lerpDrawStyle(a ?: DrawStyle.default, b ?: DrawStyle.default, fraction)
}

/**
 * Example: 10.sp to 20.sp at fraction 0.5 goes through Compose's TextUnit lerp and gives 15.sp. If
 * either side is unspecified, fraction 0.4 returns a and 0.6 returns b.
 */
fun lerpTextUnit(a: TextUnit, b: TextUnit, fraction: Float): TextUnit {
  return if (!a.isUnspecified && !b.isUnspecified) {
    lerpTextSize(a, b, fraction)
  } else {
    lerpDiscrete(a, b, fraction)
  }
}

/**
 * Fills every unset property with a default so the returned style has no null or unspecified
 * fields except platformStyle, which is copied as is.
 */
fun resolveStyle(style: TextStyle): TextStyle {
  // The provider is only invoked when the style has no foreground colour of its own.
  val foregroundStyle = style.foregroundStyle.orElse(DefaultStyleProvider)
  // TextUnit marks an unset size as unspecified rather than null, so it needs an explicit check.
  val fontSize = if (style.fontSize.isUnspecified)
    unsetFontSize
  else
    style.fontSize
  val fontWeight = style.fontWeight
    ?: FontWeight.normal
  val fontVariationSettings = style.fontVariation
    ?: FontVariation.normal
  val fontStyle = style.fontStyle
    ?: FontStyle.default
  val fontFamily = style.fontFamily
    ?: FontFamily.default
  val fontFeatureSettings = style.fontFeatureSettings
    ?: ""
  val letterSpacing = if (style.letterSpacing.isUnspecified)
    defaultLetterSpacing
  else
    style.letterSpacing
  val baselineShift = style.baselineShift
    ?: BaselineShift.none
  val textGeometricTransform = style.textGeometricTransform
    ?: GeometricTransform.none
  val localeList = style.localeList
    ?: LocaleList.default
  // Only Color.unspecified counts as unset. Every other color, including a transparent one, is
  // kept.
  val background = style.background
    .takeUnless { it == Color.unspecified } ?: defaultBackgroundColor
  val drawStyle = style.drawStyle
    ?: TextDrawStyle.none
  val textShadow = style.textShadow
    ?: Shadow.none
  return TextStyle(
    foregroundStyle = foregroundStyle,
    fontSize = fontSize,
    fontWeight = fontWeight,
    fontVariation = fontVariationSettings,
    fontStyle = fontStyle,
    fontFamily = fontFamily,
    fontFeatureSettings = fontFeatureSettings,
    letterSpacing = letterSpacing,
    baselineShift = baselineShift,
    textGeometricTransform = textGeometricTransform,
    localeList = localeList,
    background = background,
    drawStyle = drawStyle,
    textShadow = textShadow,
    platformStyle = style.platformStyle
  )
}

/**
 * Returns the file-level foreground constant that DefaultStyleProvider turns into a style.
 */
fun getDefaultForegroundColor(): Color {
  return defaultForegroundColor
}

// Takes a before the halfway point and b from there on.
fun <T> lerpDiscrete(a: T, b: T, fraction: Float): T {
  // Example: fraction 0.49 returns a and 0.5 returns b. A fraction below 0 gives a and one above 1
  // gives b, with no clamping.
  return if (fraction < 0.5f) a else b
}

/**
 * This is the fallback passed to orElse in resolveStyle. Each call builds a ForegroundStyle from
 * the default foreground color.
 */
private object DefaultStyleProvider :
  Function0<ForegroundStyle> {
  override fun invoke(): ForegroundStyle {
    return ForegroundStyle.fromColor(getDefaultForegroundColor())
  }
}
