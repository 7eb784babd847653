package app.locale

/**
 * The locales a style's text is in.
 */
data class LocaleList(val locales: List<Locale>) {
  companion object {
    /** The device's current locale. */
    val default: LocaleList
      get() = LocaleList(listOf(Locale(java.util.Locale.getDefault().toLanguageTag())))
  }
}
