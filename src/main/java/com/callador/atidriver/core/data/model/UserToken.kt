/*
 * Mutable holder pairing a token string with its scope string.
 */
package com.callador.atidriver.core.data.model

data class UserToken(
    var token: String,
    var scope: String,
)
