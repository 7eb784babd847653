/*
 * Holds a read-only position: coordinates plus an optional resolved address.
 */
package com.callador.atidriver.core.model

data class LastLocation(
    val address: Address?,
    val lat: Double,
    val lng: Double
)
