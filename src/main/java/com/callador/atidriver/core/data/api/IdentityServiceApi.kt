/*
 * Retrofit call that fetches a user token, sending the given string unchanged as the Authorization
 * header.
 */
package com.callador.atidriver.core.data.api

import com.callador.atidriver.core.data.model.UserToken
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface IdentityServiceApi {

    @GET("identity/token")
    suspend fun getToken(@Header("Authorization") token: String): Response<UserToken>

}
