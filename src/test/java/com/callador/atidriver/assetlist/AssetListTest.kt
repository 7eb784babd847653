/*
 * Drives the asset list through the real activity after sign-in. It covers the first page with
 * distances, paging up to the total, pull to refresh, toolbar search, logout, and a failed list
 * call with retry. Requests are counted in the FleetStubs server log, so a test can prove that a
 * page or a search was never asked for. The @Before hook grants location permission and sets a
 * last known fix before each test launches its own scenario. Screen size and native graphics are
 * fixed so screenshots are comparable.
 */
package com.callador.atidriver.assetlist

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import storage.Preferences
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.Users
import testsupport.signIn
import testsupport.waitForText

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AssetListTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The device: location allowed, and a GPS fix in Austin, Texas. */
    @Before
    fun deviceInAustin() {
        // Both permissions are granted so no prompt covers the list and distances can be computed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.2672; longitude = -97.7431; time = System.currentTimeMillis() }
        // This fix is the point the list measures each asset's distance from.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /**
     * The list is the node that can scroll to an index; it is looked up again on each use because
     * the tree changes.
     */
    private val list get() = compose.onNode(hasScrollToIndexAction())

    /**
     * Counts log lines containing part, so one query prefix matches every offset.
     */
    private fun requests(part: String) = FleetStubs.serverLog().count { part in it }

    @Test
    fun firstPageWithDistancesThenPagingAndRefresh() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use { scenario ->
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("Showing 30 of 42 assets")
            compose.waitForText("SN: ATI4100542 · 1224.6 mi away")
            scenario.onActivity { FleetStubs.screenshot(it, "home-list.png") }
            // a012's platform location is 0,0: not merged, so no distance
            list.performScrollToNode(hasText("Curtainside 133"))
            compose.onNodeWithText("ATI4102981").assertExists()
            // a019 has a location but no device: the row shows the distance with an empty serial
            list.performScrollToNode(hasText("Dry Van 154"))
            compose.onNodeWithText("SN:  · 1.6 mi away").assertExists()
            // Scrolling to index 29, the 30th and last loaded row, asks for the next page, which
            // brings the count to 42.
            list.performScrollToIndex(29)
            compose.waitForText("Showing 42 of 42 assets")
            // Taken before the scroll to the last row, so any request for a page past the total
            // would raise the count.
            val pagesAskedFor = requests("/avs/assets?limit=30&offset=")
            list.performScrollToIndex(41)
            compose.waitForIdle()
            assertEquals("no page after the total", pagesAskedFor, requests("/avs/assets?limit=30&offset="))
            list.performScrollToIndex(0)
            // Pull to refresh from the top reloads from the first page, so the count returns to
            // 30.
            list.performTouchInput { swipeDown() }
            compose.waitForText("Showing 30 of 42 assets")
        }
    }

    @Test
    fun searchFromTheToolbar() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("Showing 30 of 42 assets")
            compose.onNodeWithContentDescription("Search Icon").performClick()
            compose.onNodeWithText("Enter at least 3 characters to search.").assertExists()
            val field = compose.onNode(hasSetTextAction())
            // Two characters keep the hint and send no search; the third starts a search without
            // pressing the action key.
            field.performTextInput("re")
            compose.onNodeWithText("Enter at least 3 characters to search.").assertExists()
            field.performTextInput("e")
            compose.waitForText("Showing 9 of 9 assets")
            assertEquals("two characters never search", 0, requests("search=re&"))
            // Replacing the text and pressing the IME action searches for the whole phrase.
            field.performTextReplacement("Dry Van 1")
            field.performImeAction()
            compose.waitForText("Showing 7 of 7 assets")
            // Closing the search and going back restores the unfiltered first page.
            compose.onNodeWithContentDescription("Close Icon").performClick()
            compose.onNodeWithContentDescription("back").performClick()
            compose.waitForText("Showing 30 of 42 assets")
        }
    }

    @Test
    fun logoutEndsTheSession() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("Showing 30 of 42 assets")
            compose.onNodeWithContentDescription("More Icon").performClick()
            compose.onNodeWithText("Log out").performClick()
            compose.onNodeWithText("Are you sure you want to log out?").assertExists()
            compose.onNodeWithText("CONFIRM").performClick()
            compose.waitForText("Forgot password?")
        }
        // Logout sets the tracker flag back to 0 in the application's preferences.
        assertEquals(0, Preferences(app).getInt("tracker"))
        // A fresh launch lands on sign-in, so the session did not survive logout.
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.waitForText("Forgot password?")
        }
    }

    @Test
    fun aFailedListCallOffersRetry() {
        // Points the list's base URL at a path the server does not serve, so the asset list call
        // fails.
        FleetStubs.useSettings(mapOf("ati_avs_base_url" to "http://127.0.0.1:${FleetStubs.start()}/no-such-api/"))
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            compose.waitForText("Something went wrong. Please try again.")
            // The count before Retry; the wait needs a higher count, which proves Retry sent the
            // call again.
            val calls = requests("/no-such-api/assets")
            compose.onNodeWithText("Retry").performClick()
            compose.waitUntil(15_000) { requests("/no-such-api/assets") > calls }
        }
    }
}
