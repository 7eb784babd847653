package app.style

import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill

/**
 * Whether glyphs are filled or stroked; none is the plain fill.
 */
@JvmInline
value class TextDrawStyle(val value: DrawStyle) {
  companion object {
    /**
     * Fill is a single object, so every plain fill compares equal to none.
     */
    val none = TextDrawStyle(Fill)
  }
}
