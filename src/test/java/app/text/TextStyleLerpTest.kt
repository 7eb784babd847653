/*
 * Checks that lerp blends two TextStyles field by field. Numeric fields such as size and weight
 * are interpolated. Fields that cannot be interpolated, such as font family, switch from start to
 * stop at the halfway point. A field missing on one side blends from that field's default.
 * resolveStyle fills every unset field with a default and keeps colours that are set.
 */
package app.text

import androidx.compose.ui.text.font.FontWeight.Companion.W100
import androidx.compose.ui.text.font.FontWeight.Companion.W900
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import app.graphics.Color
import app.graphics.Shadow
import app.locale.LocaleList
import app.style.BaselineShift
import app.style.ForegroundStyle
import app.typography.FontFamily
import app.typography.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.text.font.FontFamily as ComposeFontFamily

class TextStyleLerpTest {
  private val serif = FontFamily(ComposeFontFamily.Serif)
  private val mono = FontFamily(ComposeFontFamily.Monospace)
  /**
   * The ends are chosen so midpoints are easy to check: 10 and 20 sp give 15 sp, and weights 100
   * and 900 give 500.
   */
  private val start = TextStyle(fontSize = 10.sp, fontWeight = FontWeight(W100), fontFamily = serif)
  private val stop = TextStyle(fontSize = 20.sp, fontWeight = FontWeight(W900), fontFamily = mono)

  @Test
  fun blendsAtStartHalfwayAndStop() {
    val blends = listOf(0f, 0.5f, 1f).map { lerp(start, stop, it) }

    assertEquals(listOf(10.sp, 15.sp, 20.sp), blends.map { it.fontSize })
    assertEquals(listOf(100, 500, 900), blends.map { it.fontWeight!!.value.weight })
    // The family cannot be interpolated, so it is serif at 0 and monospace from 0.5 on.
    assertEquals(listOf(serif, mono, mono), blends.map { it.fontFamily })
  }

  @Test
  fun missingValuesBlendFromTheirDefaults() {
    val bold = TextStyle(fontWeight = FontWeight(W900), platformStyle = DrawStyle.default)
    // The empty style has no weight, so it blends from the normal weight 400: halfway to 900 is
    // 650.
    val halfway = lerp(TextStyle(), bold, 0.5f)

    assertEquals(650, halfway.fontWeight!!.value.weight)
    assertEquals(BaselineShift(0f), halfway.baselineShift)
    assertEquals(Shadow(), halfway.textShadow)
    assertNotNull(halfway.platformStyle)
    // platformStyle stays null only when neither side has one.
    assertNull(lerp(TextStyle(), TextStyle(), 0.5f).platformStyle)
  }

  @Test
  fun unspecifiedSizeSwitchesAtHalfway() {
    // An unspecified size cannot be blended with 20 sp, so it switches: kept at 0.4, replaced at
    // 0.5.
    assertEquals(TextUnit.Unspecified, lerpTextUnit(TextUnit.Unspecified, 20.sp, 0.4f))
    assertEquals(20.sp, lerpTextUnit(TextUnit.Unspecified, 20.sp, 0.5f))
  }

  @Test
  fun resolveStyleFillsUnsetValues() {
    val resolved = resolveStyle(TextStyle())

    assertEquals(ForegroundStyle.fromColor(Color.defaultForeground), resolved.foregroundStyle)
    // 14 sp is the default font size; letter spacing defaults to 0 sp.
    assertEquals(14.sp, resolved.fontSize)
    assertEquals(0.sp, resolved.letterSpacing)
    assertEquals(FontWeight.normal, resolved.fontWeight)
    assertEquals("", resolved.fontFeatureSettings)
    assertEquals(LocaleList.default, resolved.localeList)
    assertEquals(Color.defaultBackground, resolved.background)
    assertEquals(Shadow.none, resolved.textShadow)
    assertNull(resolved.platformStyle)
  }

  @Test
  fun resolveStyleKeepsSetColours() {
    val red = Color(ComposeColor.Red)
    val style = TextStyle(foregroundStyle = ForegroundStyle.fromColor(red), background = red)
    val resolved = resolveStyle(style)

    assertEquals(ForegroundStyle.fromColor(red), resolved.foregroundStyle)
    assertEquals(red, resolved.background)
  }
}
