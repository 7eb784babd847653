/*
 * Translates a string through one shared resolver, keyed by locale tag.
 */
package app.text

import app.locale.Locale
import app.platform.createStringResolver

private val resolver = createStringResolver()

fun String.localized(locale: Locale): String {
  return resolver.localize(this, locale.tag)
}
