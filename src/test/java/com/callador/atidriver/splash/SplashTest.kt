/*
 * Covers the splash stage. Remote values come from the properties file that FleetStubs writes. A
 * forced upgrade shows an update dialog with or without a way to continue. A failed fetch is
 * reported and sign-in still opens. LocationHelper.isForceUpgradeRequired compares versions. Every
 * test gets api_pagination_limit set to 40. Some tests overwrite the remote.config.file system
 * property before launch, because the fetch reads that file when the splash runs.
 */
package com.callador.atidriver.splash

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.config.ServiceConfig
import app.location.LocationHelper
import com.callador.atidriver.signin.activity.AtiDriverActivity
import com.newrelic.agent.android.NewRelic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.waitForText

@RunWith(AndroidJUnit4::class)
class SplashTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule(mapOf("api_pagination_limit" to "40"))).around(compose)

    @Test
    fun remoteValuesApplyAndSignInReplacesTheSplash() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use { scenario ->
            compose.waitForText("Forgot password?")
            // The value written to the settings file has reached ServiceConfig.
            assertEquals(40, ServiceConfig.paginationLimit)
            // The identity URL comes from the stub's settings, so it points at the loopback
            // server.
            assertTrue(ServiceConfig.identityBaseUrl.startsWith("http://127.0.0.1:"))
            // back from sign-in leaves the app: the splash is no longer on the back stack
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // After back on sign-in the activity finishes.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    /**
     * Sets forced upgrade on, version code 2.0.0, and the continue flag as "true" or "false", the
     * form getBoolean accepts.
     */
    private fun forcedUpgrade(showContinue: Boolean) = FleetStubs.useSettings(
        mapOf(
            "android_force_upgrade" to "true",
            "android_version_code" to "2.0.0",
            "android_force_upgrade_show_continue" to showContinue.toString()
        )
    )

    @Test
    fun forcedUpgradeThatAllowsContinuingOffersNotNow() {
        forcedUpgrade(showContinue = true)
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Update available")
            compose.onNodeWithText("GET THE UPDATE").assertExists()
            // NOT NOW must dismiss the dialog and let sign-in follow.
            compose.onNodeWithText("NOT NOW").performClick()
            compose.waitForText("Forgot password?")
        }
    }

    @Test
    fun forcedUpgradeWithoutContinuingOnlyOpensTheStore() {
        forcedUpgrade(showContinue = false)
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Update available")
            compose.onNodeWithText("NOT NOW").assertDoesNotExist()
            compose.onNodeWithText("GET THE UPDATE").performClick()
            compose.waitForIdle()
            // Robolectric records started activities on the application's shadow.
            // nextStartedActivity returns the one launched by GET THE UPDATE.
            val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("market://details?id=com.example.driverapp"), started.data)
            // Without the continue option, sign-in never shows.
            compose.onNodeWithText("Forgot password?").assertDoesNotExist()
        }
    }

    @Test
    fun aFailedFetchKeepsTheValuesTheAppHas() {
        // Points at a file that does not exist, so fetchAndActivate fails while opening it. The
        // test expects the failure report to carry the path.
        System.setProperty("remote.config.file", "/nonexistent/remote-config.properties")
        // Clears events from earlier tests so that single below sees only this launch's report.
        NewRelic.customEvents.clear()
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Forgot password?")
        }
        // Throws unless exactly one event has this name.
        val reported = NewRelic.customEvents.single { it["name"] == "FIREBASE_CONFIG_FETCH_FAIL" }
        assertTrue((reported["errorBody"] as String).contains("remote-config.properties"))
    }

    @Test
    fun upgradeIsDueOnlyWhenForcedForANewerVersion() {
        // With forcing off the answer is false whatever the version. With forcing on, 9.0.0 and
        // 1.0.10 are due while 1.0 and 0.9.9 are not. So the app's own version is at least 1.0 and
        // below 1.0.10.
        ServiceConfig.forceUpgrade = false
        ServiceConfig.androidVersionCode = "9.0.0"
        assertEquals(false, LocationHelper.isForceUpgradeRequired())
        ServiceConfig.forceUpgrade = true
        assertEquals(true, LocationHelper.isForceUpgradeRequired())
        ServiceConfig.androidVersionCode = "1.0"
        assertEquals(false, LocationHelper.isForceUpgradeRequired())
        ServiceConfig.androidVersionCode = "1.0.10"
        assertEquals(true, LocationHelper.isForceUpgradeRequired())
        ServiceConfig.androidVersionCode = "0.9.9"
        assertEquals(false, LocationHelper.isForceUpgradeRequired())
    }
}
