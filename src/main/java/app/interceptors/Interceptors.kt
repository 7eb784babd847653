package app.interceptors

import analytics.AnalyticsManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import storage.Preferences

/**
 * For the platform and AVS clients: sends the stored user token with every request.
 */
class AuthInterceptor(private val preferences: Preferences, private val analyticsManager: AnalyticsManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any header of the same name that the request already has.
        val request = chain.request().newBuilder()
            .header("X-Nspire-UserToken", preferences.getString("X-Nspire-UserToken"))
            .build()
        return proceedAndTrack(chain, request, analyticsManager)
    }
}

/**
 * For the identity client, whose token call carries its own Authorization header.
 */
class RefreshInterceptor(preferences: Preferences, private val analyticsManager: AnalyticsManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        proceedAndTrack(chain, chain.request(), analyticsManager)
}

/**
 * Reports each call as API_CALL_SUCCESS or API_CALL_FAILURE with its url, code and duration.
 */
private fun proceedAndTrack(chain: Interceptor.Chain, request: Request, analyticsManager: AnalyticsManager): Response {
    // The duration covers chain.proceed, so it includes later interceptors and the network call.
    val start = System.currentTimeMillis()
    val props = hashMapOf<String, Any>("url" to request.url().toString())
    try {
        val response = chain.proceed(request)
        props["code"] = response.code()
        props["duration"] = System.currentTimeMillis() - start
        // API_CALL_* events reach New Relic only, because trackEventWithProps keeps them out of
        // Mixpanel.
        if (response.isSuccessful) analyticsManager.trackActionWithData("API_CALL_SUCCESS", props)
        else analyticsManager.trackErrorWithData("API_CALL_FAILURE", props)
        return response
    } catch (e: IOException) {
        // No response exists here, so the event has no code.
        props["duration"] = System.currentTimeMillis() - start
        props["error"] = e.toString()
        analyticsManager.trackErrorWithData("API_CALL_FAILURE", props)
        // Rethrown so the call still fails for its caller. Only IOException is tracked.
        throw e
    }
}
