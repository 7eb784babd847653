package com.callador.atidriver.core.model

/** Body of POST invitations; type is FORGOT_PASSWORD for a password reset. */
data class ForgotPasswordRequestModel(
    var type: String? = null,
    var email: String? = null
)

/** Answer of POST invitations; the app reads nothing from it. */
class ForgotPasswordResponseModel
