/*
 * Plain holder for four optional error fields, each defaulting to null.
 */
package com.callador.atidriver.core.network.utils

data class ErrorBody(
    var code: String? = null,
    var error: String? = null,
    var message: String? = null,
    var correlationId: String? = null,
)
