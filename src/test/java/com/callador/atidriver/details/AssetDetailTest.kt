/*
 * Opens asset details from the list through the real activity and the FleetStubs server and checks
 * the details text. It also checks the map type menu, that the chosen map type is still selected
 * when the asset is opened again, and that system back returns to the list and removes the
 * detail's location listeners. A second test makes the cargo events call fail and checks the
 * snackbar and that Retry sends exactly one more request. Helpers find the map type and back
 * buttons by their semantics beside the asset name, and read a text's drawn colour from its text
 * layout.
 */
package com.callador.atidriver.details

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.Users
import testsupport.signIn
import testsupport.waitForText

/** The detail job from the list, through the stand-in server. */
@RunWith(AndroidJUnit4::class)
class AssetDetailTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    /**
     * The text colour of the selected map type in the menu; the test expects unselected ones in
     * black.
     */
    private val blue = Color(0xFF1976D2)

    @Test
    fun driverOpensAnAssetPicksSatelliteAndGoesBack() {
        // a driver who has let the app use location, so no permission prompt stands over the screen
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            openFromList("Chassis 106")
            compose.waitForText("Cargo: Loaded")
            listOf(
                "ATI4100542 / 1NWTR2502K0500274", "2100 E Olympic Blvd, Los Angeles, CA, 90021",
                "Last reported: Dec 1, 2026", "Details: 2014 Prairie Fab CH-40", "Groups: West Region"
            ).forEach { compose.onNodeWithText(it, substring = true).assertExists() }

            openMapTypeMenu("Chassis 106")
            assertEquals(blue, textColor("Normal"))
            compose.onNodeWithText("Satellite").performClick()
            // The top bar's back button: clickable, with no Role and beside the asset name, unlike
            // the map type button, which has the Button role.
            compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)
                    and hasAnySibling(hasText("Chassis 106"))).performClick()
            compose.waitForText("Showing 30 of 42 assets")
            // The location listeners while the list shows, before the detail opens again; system
            // back must return to this set.
            val listening = locationListeners()

            openFromList("Chassis 106")
            openMapTypeMenu("Chassis 106")
            // The map type chosen on the first visit is still the selected one.
            assertEquals(blue, textColor("Satellite"))
            assertEquals(Color.Black, textColor("Normal"))
            compose.onNodeWithText("Satellite").performClick()
            compose.waitForIdle() // the menu's popup is gone before the back key
            Espresso.pressBack()
            // The detail is closed once no Cargo text remains.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Cargo", substring = true).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Showing 30 of 42 assets").assertExists()
            assertEquals("system back stops the detail's location updates", listening, locationListeners())
        }
    }

    @Test
    fun failedCargoCallShowsTheSnackbarAndRetryAsksAgain() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            compose.signIn(Users.DRIVER, Users.PASSWORD)
            openFromList("Dry Van 109")
            compose.waitForText("Something went wrong. Please try again.")
            compose.onNodeWithText("Cargo: No data", substring = true).assertExists()
            // Event requests for a004 before Retry; the wait then requires exactly one more.
            val calls = eventCalls("a004")
            compose.onNodeWithText("Retry").performClick()
            compose.waitUntil(5_000) { eventCalls("a004") == calls + 1 }
            compose.waitForText("Something went wrong. Please try again.")
        }
    }

    /**
     * Waits for the first page, scrolls the named row into view, opens it and waits for the
     * detail's Cargo text.
     */
    private fun openFromList(name: String) {
        compose.waitForText("Showing 30 of 42 assets")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
        compose.waitForText("Cargo:")
    }

    /**
     * The map type button is the node with the Button role beside the asset name.
     */
    private fun openMapTypeMenu(name: String) =
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
                and hasAnySibling(hasText(name))).performClick()

    /**
     * Runs the text's GetTextLayoutResult action to fill the list, then reads the colour of the
     * style it was laid out with; the unmerged tree reaches the text inside its menu item.
     */
    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.first().layoutInput.style.color
    }

    /**
     * Returned as a set, so the before-and-after comparison ignores order.
     */
    private fun locationListeners() = shadowOf(ApplicationProvider.getApplicationContext<Application>()
        .getSystemService(Context.LOCATION_SERVICE) as LocationManager).locationUpdateListeners.toSet()

    /**
     * Reads the server log file directly and counts only GET lines for that asset's events path.
     */
    private fun eventCalls(assetId: String) =
        File(FleetStubs.root, "target/fleet-stub/server.log").readLines()
            .count { it.startsWith("GET /platform/assets/$assetId/events") }
}
