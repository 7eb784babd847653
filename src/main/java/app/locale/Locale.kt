package app.locale

/**
 * A locale named by its BCP-47 tag, such as "en-US".
 */
data class Locale(val tag: String)
