/*
 * Holds four nullable error fields, each defaulting to null and reassignable.
 */
package com.callador.atidriver.core.model

data class ErrorBody(
    var code: String? = null,
    var error: String? = null,
    var message: String? = null,
    var correlationId: String? = null

)
