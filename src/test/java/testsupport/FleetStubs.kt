package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Activity
import java.io.File
import java.util.Properties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.rules.ExternalResource

/**
 * Starts stubs/fleet_server.py once per test JVM (kept in system properties, which every
 * Robolectric sandbox shares) and points the Remote Config stand-in's settings file at it.
 */
object FleetStubs {
    val root = File(System.getProperty("project.root", "../..")).canonicalFile
    private val dir = File(root, "target/fleet-stub")

    fun start(): Int {
        // The port is set only once the server has written it; later calls, from any test class,
        // reuse that server.
        System.getProperty("fleet.stub.port")?.let { return it.toInt() }
        dir.mkdirs()
        // A port file left over from an earlier run must not be taken as this server's port.
        val portFile = File(dir, "port").apply { delete() }
        val settings = File(dir, "remote-config.properties")
        // With "--port 0" the server picks the port, which the loop below waits to find in the
        // port file.
        val process = ProcessBuilder(
            "python3", File(root, "stubs/fleet_server.py").path, "--port", "0",
            "--data", File(root, "stubs/fleet-data.json").path,
            "--port-file", portFile.path, "--settings-out", settings.path
        ).redirectErrorStream(true).redirectOutput(File(dir, "server.log")).start()
        // The server stops when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (!portFile.exists()) {
            // Fails if the server exits, or if 15 s pass with no port file.
            check(process.isAlive && System.currentTimeMillis() < deadline) { "fleet stub did not start, see ${dir}/server.log" }
            Thread.sleep(50)
        }
        System.setProperty("fleet.stub.settings", settings.path)
        System.setProperty("fleet.stub.port", portFile.readText().trim())
        // Returns the port just stored, through the first line.
        return start()
    }

    /** Makes the app read the server's settings with some keys changed. */
    fun useSettings(overrides: Map<String, String>) {
        start()
        // Overrides start from the server's file each time, so those of an earlier test never
        // carry over.
        val props = Properties().apply { File(System.getProperty("fleet.stub.settings")).reader().use { load(it) } }
        overrides.forEach { (k, v) -> props.setProperty(k, v) }
        // Each call writes a new file, so the server's own file is never changed.
        val file = File.createTempFile("remote-config", ".properties", dir)
        file.writer().use { props.store(it, null) }
        System.setProperty("remote.config.file", file.path)
    }

    /** The stand-in's request log so far, one "METHOD path status" line each. */
    fun serverLog(): List<String> = File(dir, "server.log").readLines()

    /** Draws the activity's window into target/<name> (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        // createBitmap rejects a width or height of 0, so the window must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(root, "target/$name")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
        return out
    }
}

/** Outer rule for a test that starts the app: the stand-in runs and the settings point at it. */
class FleetStubsRule(private val overrides: Map<String, String> = emptyMap()) : ExternalResource() {
    override fun before() = FleetStubs.useSettings(overrides)
}

/** Waits until some node shows [text], then returns. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** From the sign-in screen: types the credentials and presses the button. */
fun ComposeTestRule.signIn(user: String, password: String) {
    waitForText("Forgot password?")
    onNodeWithText("User Name").performTextReplacement(user)
    onNodeWithText("Password").performTextReplacement(password)
    onNodeWithText("Sign in").performClick()
}

object Users {
    const val DRIVER = "driver1"
    const val PASSWORD = "Drive#2026"
}
