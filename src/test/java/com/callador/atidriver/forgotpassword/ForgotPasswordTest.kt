/*
 * Drives the forgot-password screen through the whole app against the local fleet stub server. It
 * checks which dialog, snackbar or loader follows a submit for each kind of email and server
 * response. Each test launches the sign-in activity, reaches the form and types an email with
 * openForgotPassword, then submits by button or IME action and waits on visible text. The rule
 * chain writes the stub's settings before launch. Tests that call FleetStubs.useSettings again
 * replace those settings before the activity starts, so the app reads the changed base URL.
 */
package com.callador.atidriver.forgotpassword

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.signin.activity.AtiDriverActivity
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import testsupport.FleetStubs
import testsupport.FleetStubsRule
import testsupport.waitForText

@RunWith(AndroidJUnit4::class)
class ForgotPasswordTest {
    /**
     * Created empty because each test launches its own ActivityScenario, so this rule only finds
     * nodes. It sits inside the rule chain and is not annotated itself.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FleetStubsRule()).around(compose)

    /**
     * These must match a node's whole text for onNodeWithText and assertDoesNotExist, because
     * their default match is not a substring. waitForText matches substrings.
     */
    private val resetSent = "A password reset link has been sent to your email."
    private val invalidEmail = "Please enter a valid email address."

    /**
     * Expects the sign-in screen to be showing. The two waits stop the click or the typing from
     * running before the nodes exist. hasSetTextAction must match exactly one editable field, or
     * onNode fails.
     */
    private fun openForgotPassword(email: String) {
        compose.waitForText("Forgot password?")
        compose.onNodeWithText("Forgot password?").performClick()
        compose.waitForText("Forgot Password")
        compose.onNode(hasSetTextAction()).performTextInput(email)
    }

    /**
     * Matches by substring, so a prefix such as "We couldn't find" covers the whole message.
     * waitUntil throws if a matching node remains after 5 seconds.
     */
    private fun waitUntilGone(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /**
     * Requires both that the sign-in link shows and that no node containing "Submit" remains. A
     * form still composed beside the link therefore does not count as a return.
     */
    private fun backOnSignIn() {
        compose.waitForText("Forgot password?")
        waitUntilGone("Submit")
    }

    @Test
    fun knownEmailGetsTheResetDialogWhoseOkGoesBackToSignIn() {
        // use closes the scenario, which ends the activity when the block exits.
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            openForgotPassword("sam.okafor@fleet.example")
            compose.onNodeWithText("Submit").performClick()
            compose.waitForText(resetSent)
            compose.onNodeWithText("OK").performClick()
            backOnSignIn()
        }
    }

    @Test
    fun anEmailNotMatchingThePatternIsNotSentAndDoneShowsTheInvalidEmailDialog() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            // Starts with an empty field. Each loop pass clears and retypes it, so the addresses
            // never run together.
            openForgotPassword("")
            for (email in listOf("sam.okafor@fleet", "sam okafor@fleet.example", "@fleet.example", "sam@fleet.e")) {
                val field = compose.onNode(hasSetTextAction())
                field.performTextClearance()
                field.performTextInput(email)
                compose.onNodeWithText("Submit").performClick()
                // Lets any reaction to the click settle, so the two absence checks below show that
                // Submit with a rejected address does nothing.
                compose.waitForIdle()
                compose.onNodeWithText(invalidEmail).assertDoesNotExist()
                compose.onNodeWithText(resetSent).assertDoesNotExist()
                // The IME action on the same input does show the invalid-email dialog. OK must
                // dismiss it before the next address is tried.
                field.performImeAction()
                compose.waitForText(invalidEmail)
                compose.onNodeWithText("OK").performClick()
                waitUntilGone(invalidEmail)
            }
        }
    }

    @Test
    fun unknownEmailShowsNotFoundWithoutRetryAndBackDismissesIt() {
        ActivityScenario.launch(AtiDriverActivity::class.java).use { scenario ->
            openForgotPassword("noone+reset@fleet.example")
            compose.onNode(hasSetTextAction()).performImeAction()
            compose.waitForText("We couldn't find an account with that email address.")
            // The not-found message offers no Retry, unlike the server failure in the next test.
            compose.onNodeWithText("Retry").assertDoesNotExist()
            compose.onNodeWithText(resetSent).assertDoesNotExist()
            // Presses back through the activity's dispatcher. That press must dismiss the message
            // and leave sign-in showing.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            backOnSignIn()
            waitUntilGone("We couldn't find")
        }
    }

    @Test
    fun aServerFailureShowsTheGenericSnackbarWhoseRetrySubmitsAgain() {
        // start() returns the stub's port. The test expects each request under /platform/moved/ to
        // be logged with status 404.
        FleetStubs.useSettings(mapOf("base_url" to "http://127.0.0.1:${FleetStubs.start()}/platform/moved/"))
        // FleetStubs.start redirects the server's output here, and each request appears as a
        // "METHOD path status" line.
        val log = File(FleetStubs.root, "target/fleet-stub/server.log")
        fun posts() = log.readLines().count { it.startsWith("POST /platform/moved/invitations 404") }
        // Counted before launch because the log is shared by every test in the JVM. For example,
        // with 3 earlier matches the wait below needs 5: one for Submit and one for Retry.
        val before = posts()
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            openForgotPassword("sam.okafor@fleet.example")
            compose.onNodeWithText("Submit").performClick()
            compose.waitForText("Something went wrong. Please try again.")
            compose.onNodeWithText("Retry").performClick()
            // The second POST proves that Retry sent the request again rather than only closing
            // the snackbar. The same message must then show again.
            compose.waitUntil(5_000) { posts() == before + 2 }
            compose.waitForText("Something went wrong. Please try again.")
        }
    }

    @Test
    fun theLoaderShowsWhileTheRequestRunsAndALostConnectionShowsNoInternet() {
        // Port 0 lets the system choose a free port. The one accepted connection never gets a
        // reply, so the request stays pending while the loader is checked.
        val server = ServerSocket(0)
        val accepted = AtomicReference<Socket>()
        // runCatching absorbs the exception accept throws if the socket is closed before any
        // connection arrives.
        thread { runCatching { accepted.set(server.accept()) } }
        FleetStubs.useSettings(mapOf("base_url" to "http://127.0.0.1:${server.localPort}/"))
        // Matches an indeterminate progress indicator, the loader this test looks for.
        val loader = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        ActivityScenario.launch(AtiDriverActivity::class.java).use {
            openForgotPassword("sam.okafor@fleet.example")
            compose.onNode(loader).assertDoesNotExist()
            compose.onNodeWithText("Submit").performClick()
            // Both conditions must hold: the app's connection has reached the socket and the
            // loader is on screen.
            compose.waitUntil(5_000) { accepted.get() != null && compose.onAllNodes(loader).fetchSemanticsNodes().isNotEmpty() }
            // Closing the listener and the accepted connection makes the pending request fail at
            // the connection level. The app must then report no internet, drop the loader and show
            // no success message.
            server.close()
            accepted.get().close()
            compose.waitForText("No internet connection.")
            compose.onNode(loader).assertDoesNotExist()
            compose.onNodeWithText(resetSent).assertDoesNotExist()
        }
    }
}
