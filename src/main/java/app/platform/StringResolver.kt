package app.platform

/**
 * Gives the text to show for a string in the locale with the given tag.
 */
interface StringResolver {
  /**
   * Must return a string for any tag; no null or failure is signalled to the caller.
   */
  fun localize(text: String, tag: String): String
}

/**
 * The app ships its strings in one language only, so every text is its own translation.
 */
fun createStringResolver(): StringResolver = object : StringResolver {
  override fun localize(text: String, tag: String): String = text
}
