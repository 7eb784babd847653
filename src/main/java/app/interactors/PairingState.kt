/*
 * Two pairing states, each holding a private lowercase label.
 */
package app.interactors

enum class PairingState(private val label: String) {
  PAIRED("paired"),
  UNPAIRED("unpaired")
}
