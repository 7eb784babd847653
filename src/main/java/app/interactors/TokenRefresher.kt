/*
 * Keeps a stored user token current. It returns a pair of an optional failure and a success flag.
 * If the token under "X-Nspire-UserToken" has not expired, it returns (null, true) without any
 * network work. Otherwise it checks connectivity, requests a new token using the stored
 * "authorization" value, and writes the result back to the same key. Any failure is returned
 * inside the pair rather than thrown.
 */
package app.interactors

import com.callador.atidriver.core.data.api.IdentityServiceApi
import com.callador.atidriver.core.data.model.UserToken
import com.callador.atidriver.core.network.utils.JWTUtils
import com.callador.atidriver.core.network.utils.NetworkUtils
import java.io.IOException
import retrofit2.HttpException
import failure.AppFailure
import storage.Preferences

open class TokenRefresher(
    private val identityServiceApi: IdentityServiceApi,
    private val preferences: Preferences,
    private val networkHandler: NetworkUtils,
) {
    // Requests a new user token only when the stored one has expired.
    open suspend fun ensureValidToken(): Pair<AppFailure?, Boolean> {
        val userToken = preferences.getString("X-Nspire-UserToken")
        if (!JWTUtils.isTokenExpired(userToken)) {
            return Pair(null, true)
        }
        // A null connectivity result is treated like false, so no request is attempted.
        if (networkHandler.isConnected() == null || networkHandler.isConnected() == false) {
            return Pair(AppFailure.NoInternet(""), false)
        }
        return try {
            val response = identityServiceApi.getToken(preferences.getString("authorization"))
            if (response.isSuccessful()) {
                val body: UserToken? = response.body()
                // If the body or its token is missing, an empty string replaces the stored token
                // and the call still reports success.
                storeToken(body?.token ?: "")
                Pair(null, true)
            } else {
                // A non-success response is wrapped in a plain Exception, which toFailure maps to
                // Unknown, not ServerError.
                Pair(toFailure(Exception()), false)
            }
        } catch (e: Exception) {
            Pair(toFailure(e), false)
        }
    }

    private fun storeToken(token: String) {
        preferences.putString("X-Nspire-UserToken", token)
    }

    /**
     * IOException maps to NoInternet, HttpException to ServerError, anything else to Unknown.
     */
    private fun toFailure(e: Throwable): AppFailure = when (e) {
        is IOException -> AppFailure.NoInternet(throwable = e)
        is HttpException -> AppFailure.ServerError(e.code())
        else -> AppFailure.Unknown(e)
    }
}
