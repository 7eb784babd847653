package app.text

import androidx.compose.ui.unit.TextUnit
import app.graphics.Color
import app.graphics.Shadow
import app.locale.LocaleList
import app.style.BaselineShift
import app.style.ForegroundStyle
import app.style.GeometricTransform
import app.style.TextDrawStyle
import app.typography.FontFamily
import app.typography.FontStyle
import app.typography.FontVariation
import app.typography.FontWeight

/**
 * The look of a run of text. Null, TextUnit.Unspecified and Color.unspecified mean "not set";
 * resolveStyle fills them in.
 */
data class TextStyle(
  val foregroundStyle: ForegroundStyle = ForegroundStyle.fromColor(Color.unspecified),
  val fontSize: TextUnit = TextUnit.Unspecified,
  val fontWeight: FontWeight? = null,
  val fontVariation: FontVariation? = null,
  val fontStyle: FontStyle? = null,
  val fontFamily: FontFamily? = null,
  val fontFeatureSettings: String? = null,
  val letterSpacing: TextUnit = TextUnit.Unspecified,
  val baselineShift: BaselineShift? = null,
  val textGeometricTransform: GeometricTransform? = null,
  val localeList: LocaleList? = null,
  val background: Color = Color.unspecified,
  val drawStyle: TextDrawStyle? = null,
  val textShadow: Shadow? = null,
  val platformStyle: DrawStyle? = null
)
