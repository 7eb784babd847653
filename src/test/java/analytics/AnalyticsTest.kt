/*
 * Checks that analytics events, breadcrumbs and user identity reach both New Relic and the
 * Mixpanel tracker. One test drives the real sign-in activity, the other uses an AnalyticsManager
 * on its own store. ShadowMixpanelAPI records each tracker call as a line of text, and New Relic's
 * events and attributes are read back by key. The @Before hook empties both before every test, so
 * assertions only see the current test's calls. The second test writes identity JSON into
 * preferences directly and reads the super properties the manager sends for each case.
 */
package analytics

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import com.newrelic.agent.android.NewRelic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import storage.Preferences
import testsupport.FleetStubsRule
import testsupport.ShadowMixpanelAPI
import testsupport.Users
import testsupport.signIn
import testsupport.waitForText

/** qualifier mcc999 selects a configured tracker token (src/test/res). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "mcc999", shadows = [ShadowMixpanelAPI::class], instrumentedPackages = ["com.mixpanel.android.mpmetrics"])
class AnalyticsTest {
    private val compose = createEmptyComposeRule()

    /**
     * FleetStubsRule is the outer rule, so its setup runs before the compose rule and its teardown
     * after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    /**
     * Each entry is one tracker call as text, such as "track <event>", "flush" or "identify
     * <user>".
     */
    private val tracker = ShadowMixpanelAPI.calls

    @Before
    fun clear() {
        NewRelic.customEvents.clear()
        NewRelic.attributes.clear()
        tracker.clear()
    }

    /**
     * Takes the newest event with this name, so a repeated event is checked by its last
     * occurrence; gives null when the event never came.
     */
    private fun newRelicEvent(name: String) = NewRelic.customEvents.lastOrNull { it["name"] == name }

    /** The tracker calls that follow the last one starting with [prefix]. */
    private fun trackedAfter(prefix: String) = tracker.drop(tracker.indexOfLast { it.startsWith(prefix) } + 1)

    @Test
    fun signInEventsArriveAsScreenActionAndError() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Forgot password?")
            // Waits for the screen event before typing, so the sign-in attempt comes after the
            // recorded screen view.
            compose.waitUntil(15_000) { newRelicEvent("SCREEN_SIGN_IN") != null }
            // The wrong password makes the token call fail, which produces the GET_TOKEN_FAIL and
            // API_CALL_FAILURE events asserted below.
            compose.signIn(Users.DRIVER, "wrong")
            compose.waitForText("Something went wrong. Please try again.")
            // Dismisses the error dialog so the form can take the second attempt.
            compose.onNodeWithText("OK").performClick()
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("Showing 30 of 42 assets")
            // Events are recorded apart from the UI, so the scenario stays open until the last
            // expected event has arrived.
            compose.waitUntil(15_000) { newRelicEvent("GET_PLATFORM_ASSET_SUCCESS") != null }
        }
        assertEquals("MobileEvents", newRelicEvent("TAP_BUTTON_SIGN_IN")!!["eventType"])
        assertEquals(Users.DRIVER, newRelicEvent("TAP_BUTTON_SIGN_IN")!!["userName"])
        // Uses first rather than the newest event, so the 401 checked comes from the earlier
        // wrong-password failure.
        assertEquals(401, NewRelic.customEvents.first { it["name"] == "API_CALL_FAILURE" }["code"])
        assertTrue((newRelicEvent("GET_TOKEN_FAIL")!!["errorBody"] as String).contains("\"code\":\"Unauthorized\""))
        // The total is recorded as the string "42", not as a number.
        assertEquals("42", newRelicEvent("GET_AVS_ASSET_SUCCESS")!!["total"])
        assertTrue(NewRelic.breadcrumbs.containsAll(listOf("SCREEN_SIGN_IN", "GET_TOKEN_SUCCESS", "SCREEN_ASSET_LIST")))
        // errors are sent at once (flush); screens and actions wait for the next batch
        assertEquals("flush", trackedAfter("track GET_TOKEN_FAIL").first())
        // After an action or screen event, the next tracker call is another track, not a flush.
        assertTrue(trackedAfter("track TAP_BUTTON_SIGN_IN").first().startsWith("track"))
        assertTrue(trackedAfter("track GET_TOKEN_SUCCESS").first().startsWith("track"))
        assertFalse("API calls go to New Relic only", tracker.any { it.startsWith("track API_CALL") })
        assertTrue(NewRelic.customEvents.any { it["name"] == "API_CALL_SUCCESS" })
        // the signed-in user is identified to both
        assertEquals(Users.DRIVER, NewRelic.attributes["userId"])
        // The account name is expected in lower case.
        assertEquals("lone star haulers", NewRelic.attributes["accountName"])
        assertTrue(tracker.contains("identify ${Users.DRIVER}"))
        assertTrue(tracker.contains("people.set \$email=dana.reyes@fleet.example"))
    }

    @Test
    fun identityNamesFallBackAndEmptyValuesAreRemoved() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // its own store, so the application's manager does not identify anyone meanwhile
        val prefs = Preferences(object : ContextWrapper(app) {
            // Every preferences name is redirected to one separate file, so this Preferences never
            // reads or writes the application's store.
            override fun getSharedPreferences(name: String?, mode: Int) = super.getSharedPreferences("analytics-rules", mode)
        })
        // Puts a signed-in session into the test store and empties the tracker list, so later
        // checks see only calls made after it.
        fun signedIn(account: String, user: String) {
            prefs.putInt("tracker", 1)
            prefs.putString("USER_IDENTITY", """{"account":$account,"user":$user}""")
            tracker.clear()
        }
        // The first super-properties call since the last signedIn, as its JSON text.
        fun superProperties() = tracker.first { it.startsWith("super ") }.removePrefix("super ")
        signedIn("""{"id":"ACCT-9","name":"Lone Star"}""", """{"username":"Driver1","email":"d@x.example","firstName":"Dana","lastName":"Reyes"}""")
        val manager = AnalyticsManager(prefs, app)
        manager.init()
        val deadline = System.currentTimeMillis() + 10_000
        // The super properties may arrive after init returns, so the test polls every 20 ms for up
        // to ten seconds instead of asserting at once.
        while (tracker.none { it.startsWith("super ") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Values are lower-cased: Driver1 becomes driver1, "Lone Star" becomes "lone star" and
        // ACCT-9 becomes acct-9.
        assertEquals("""{"userName":"driver1","accountName":"lone star","accountID":"acct-9"}""", superProperties())
        assertEquals("driver1", NewRelic.attributes["userId"])
        assertEquals("d@x.example", NewRelic.attributes["email"])

        // With no username in the identity, the email becomes the user name.
        signedIn("""{"id":"ACCT-9","name":"Lone Star"}""", """{"email":"d@x.example","firstName":"Dana","lastName":"Reyes"}""")
        manager.identifyUser()
        assertTrue(superProperties().contains("\"userName\":\"d@x.example\""))

        // With neither username nor email, the user name is first and last name joined by a space,
        // in their own case. The empty account name is left out of the super properties.
        signedIn("""{"id":"ACCT-9","name":""}""", """{"firstName":"Dana","lastName":"Reyes"}""")
        manager.identifyUser()
        assertEquals("""{"userName":"Dana Reyes","accountID":"acct-9"}""", superProperties())
        assertEquals("a missing user name keeps the user id", "driver1", NewRelic.attributes["userId"])
        // An empty or missing value removes the New Relic attribute instead of setting it empty.
        assertFalse(NewRelic.attributes.containsKey("accountName"))
        assertFalse(NewRelic.attributes.containsKey("email"))

        // reset sends a reset to the tracker and clears every New Relic attribute.
        manager.reset()
        assertTrue(tracker.contains("reset"))
        assertTrue(NewRelic.attributes.isEmpty())
    }
}
