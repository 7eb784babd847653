/*
 * Runs sign-in through the UI against the stub server. A driver gets in and is signed in again on
 * the next launch without typing anything. A wrong password, a user without the driver role, and
 * an unreachable identity service each show their own message. The "tracker" preference is read
 * after the scenario closes: it is 1 after the driver's sign-in and 0 after a refused user.
 */
package com.callador.atidriver.signin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import storage.Preferences
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.Users
import testsupport.signIn
import testsupport.waitForText

@RunWith(AndroidJUnit4::class)
class SignInTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    @Test
    fun driverSignsInAndTheNextStartSignsInByItself() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            // Text from the screen shown after a successful sign-in.
            compose.waitForText("Showing 30 of 42 assets")
        }
        assertEquals(1, Preferences(ApplicationProvider.getApplicationContext()).getInt("tracker"))
        // A second launch with no signIn call must reach the same screen, so the sign-in kept from
        // the first launch is reused.
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Showing 30 of 42 assets")
        }
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysOnSignIn() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, "wrong")
            compose.waitForText("Something went wrong. Please try again.")
            compose.onNodeWithText("OK").assertExists()
        }
    }

    @Test
    fun userWithoutTheDriverRoleIsRefused() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            // A user the stub accepts but who lacks the driver role, so the app refuses the
            // sign-in.
            compose.signIn("admin1", "Admin#2026")
            compose.waitForText("This account is not set up for the driver app.")
        }
        assertEquals(0, Preferences(ApplicationProvider.getApplicationContext()).getInt("tracker"))
    }

    @Test
    fun unreachableServiceShowsNoInternet() {
        // Overrides only the identity URL, pointing it at port 9 where no connection is expected
        // to succeed.
        FleetStubs.useSettings(mapOf("identity_base_url" to "http://127.0.0.1:9/"))
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("No internet connection. Check your connection and try again.")
        }
    }
}
