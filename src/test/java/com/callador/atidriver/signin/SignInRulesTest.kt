/*
 * Checks the sign-in rules below the UI: roles and expiry read from a token payload, renewal of a
 * near-expiry token from stored Basic credentials, and the mapping of HTTP and connection errors
 * to AppFailure types. Tests build tokens and identity services directly, against the stub server
 * that FleetStubsRule starts. Values pass through the app's Preferences, so each token and
 * authorization pair is written before the refresher runs.
 */
package com.callador.atidriver.signin

import analytics.AnalyticsManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.config.ServiceConfig
import app.executor.ExecutorProvider
import app.interactors.GetUserTokenUseCase
import app.interactors.TokenRefresher
import app.interceptors.RefreshInterceptor
import app.module.AppModule
import com.callador.atidriver.core.network.utils.JWTUtils
import com.callador.atidriver.core.network.utils.NetworkUtils
import failure.AppFailure
import java.util.Base64
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import resource.Resource
import storage.Preferences
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.Users

@RunWith(AndroidJUnit4::class)
class SignInRulesTest {
    @get:Rule
    val stubs = FleetStubsRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = Preferences(context)
    /**
     * Epoch seconds, the unit used by the exp claims built below.
     */
    private val now = System.currentTimeMillis() / 1000

    /** An unsigned token whose payload's base64url holds '-' and '_' (from "~~>" and "??"). */
    private fun token(claims: String) =
        "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"x":"~~>??",$claims}""".toByteArray()) + ".sig"

    /**
     * Builds "Basic " followed by the standard Base64 of "user:password".
     */
    private fun basic(user: String, password: String) =
        "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())

    /**
     * Sets the global ServiceConfig.identityBaseUrl before asking AppModule for the service, so
     * the service uses that URL. The default points at the stub's /identity/ path.
     */
    private fun identityService(baseUrl: String = "http://127.0.0.1:${FleetStubs.start()}/identity/") =
        AppModule().also { ServiceConfig.identityBaseUrl = baseUrl }
            .provideIdentityService(RefreshInterceptor(preferences, AnalyticsManager(preferences, context)), ExecutorProvider())

    @Test
    fun rolesAndExpiryAreReadFromBase64UrlPayloads() {
        val driver = token(""""ns:role":["ROLE_ATI_DRIVER"],"exp":${now + 600}""")
        // Guards the premise: the payload must hold a character that only base64url uses, or a
        // plain Base64 decoder would pass too.
        assertTrue(driver.substringAfter('.').any { it == '-' || it == '_' })
        assertEquals(listOf("ROLE_ATI_DRIVER"), JWTUtils.getRoles(driver))
        assertFalse(JWTUtils.isTokenExpired(driver))
        // 240 seconds left counts as expired while 600 seconds does not, so the cutoff lies
        // between those two.
        assertTrue("within 5 minutes counts as expired", JWTUtils.isTokenExpired(token(""""exp":${now + 240}""")))
        // A payload with no role claim yields null, not an empty list.
        assertNull(JWTUtils.getRoles(token(""""exp":${now + 600}""")))
        // A string that is not a token at all counts as expired.
        assertTrue(JWTUtils.isTokenExpired("no token"))
    }

    @Test
    fun aTokenAboutToExpireIsRenewedWithTheStoredAuthorization() {
        val expiring = token(""""ns:role":["ROLE_ATI_DRIVER"],"exp":${now + 60}""")
        // Only 60 seconds left, inside the expiry margin checked above, so ensureValidToken must
        // renew it.
        preferences.putString("X-Nspire-UserToken", expiring)
        preferences.putString("authorization", basic(Users.DRIVER, Users.PASSWORD))
        val refresher = TokenRefresher(identityService(), preferences, NetworkUtils(context))
        // Pair(null, true) means no failure and a valid token. The renewed token is stored under
        // the same key and must differ from the old one and be unexpired.
        assertEquals(Pair(null, true), runBlocking { refresher.ensureValidToken() })
        val renewed = preferences.getString("X-Nspire-UserToken")
        assertNotEquals(expiring, renewed)
        assertFalse(JWTUtils.isTokenExpired(renewed))

        // Restores the expiring token so the next call must renew again, this time with a wrong
        // password. That renewal fails with AppFailure.Unknown.
        preferences.putString("X-Nspire-UserToken", expiring)
        preferences.putString("authorization", basic(Users.DRIVER, "wrong"))
        val (failure, valid) = runBlocking { refresher.ensureValidToken() }
        assertFalse(valid)
        assertTrue(failure is AppFailure.Unknown)
    }

    @Test
    fun httpAndNetworkErrorsBecomeFailures() {
        // Collects the whole flow and takes its one Failure. single throws if there are none or
        // several.
        fun failureOf(useCase: GetUserTokenUseCase) = runBlocking { useCase.execute().toList() }
            .filterIsInstance<Resource.Failure>().single().error
        fun useCase(baseUrl: String? = null) = GetUserTokenUseCase().apply {
            networkHandler = NetworkUtils(context)
            identityServiceApi = if (baseUrl == null) identityService() else identityService(baseUrl)
        }
        // A wrong password maps to Unauthorized.
        assertTrue(failureOf(useCase().apply { authorization = basic(Users.DRIVER, "wrong") }) is AppFailure.Unauthorized)
        // A path the stub does not serve gives a 404 ServerError, whose error body carries the
        // code as the string "404".
        val notFound = failureOf(useCase("http://127.0.0.1:${FleetStubs.start()}/nothing/"))
        assertEquals(404, (notFound as AppFailure.ServerError).code)
        assertEquals("404", notFound.errorBody.code)
        // Nothing is expected to listen on port 9 here, so the connection fails and maps to
        // NoInternet.
        assertTrue(failureOf(useCase("http://127.0.0.1:9/")) is AppFailure.NoInternet)
    }
}
