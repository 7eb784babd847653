package app.typography

/**
 * Upright or italic, held as a Compose FontStyle.
 */
@JvmInline
value class FontStyle(val value: androidx.compose.ui.text.font.FontStyle) {
  companion object {
    /**
     * Normal means upright, not italic.
     */
    val default = FontStyle(androidx.compose.ui.text.font.FontStyle.Normal)
  }
}
