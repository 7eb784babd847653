package app.typography

/**
 * Variable-font axis settings, held as Compose's FontVariation.Settings; normal sets no axis.
 */
@JvmInline
value class FontVariation(val value: androidx.compose.ui.text.font.FontVariation.Settings) {
  companion object {
    /**
     * Empty settings leave every axis at the font's own default.
     */
    val normal = FontVariation(androidx.compose.ui.text.font.FontVariation.Settings())
  }
}
