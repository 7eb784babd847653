/*
 * Launches the real activity on a fixed 360x640 dp xhdpi screen with native graphics. It waits up
 * to 15 seconds for the splash to give way to sign-in, checks the form, then saves a screenshot.
 */
package com.callador.atidriver

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.FleetStubs
import testsupport.FleetStubsRule

/** The start command: the real application and activity, the splash, then the sign-in screen. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    private val compose = createAndroidComposeRule<AtiDriverActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    @Test
    fun startOpensSignInAfterTheSplash() {
        // The "Forgot password?" link serves as the marker that the sign-in screen has replaced
        // the splash.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Forgot password?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("User Name").assertIsDisplayed()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
        FleetStubs.screenshot(compose.activity, "start-sign-in.png")
    }
}
