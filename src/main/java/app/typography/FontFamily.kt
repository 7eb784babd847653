package app.typography

/**
 * A style's font family, held as a Compose FontFamily.
 */
@JvmInline
value class FontFamily(val value: androidx.compose.ui.text.font.FontFamily) {
  companion object {
    /**
     * Default lets the platform choose its standard font.
     */
    val default = FontFamily(androidx.compose.ui.text.font.FontFamily.Default)
  }
}
