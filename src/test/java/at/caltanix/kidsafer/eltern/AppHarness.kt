package at.caltanix.kidsafer.eltern

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import at.caltanix.unscroll.ui.Supa
import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.ConfigJson
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SupabaseStandIn

/** The app's tests: the backend stand-in from its seed, signed out, and MainActivity on demand. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    @get:Rule val rule = createEmptyComposeRule()
    val backend = SupabaseStandIn(System.getProperty("standin.port").toInt(), File("stubs/supabase/seed.json"))

    @Before fun startBackend() {
        backend.start()
        runBlocking { Supa.client.auth.clearSession() }
    }

    @After fun stopBackend() = backend.stop()

    fun signIn(password: String = "geheim123") = runBlocking {
        Supa.client.auth.signInWith(Email) { email = "eltern@example.com"; this.password = password }
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Signs in, starts the app and taps the given rows one after the other, from Home. */
    fun open(vararg rows: String) {
        signIn(); launch()
        rows.forEach { tap(it) }
    }

    fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun await(text: String) = rule.waitUntil(10_000) { shows(text) }

    /** Taps the [index]th node whose text is exactly [text] (a row's title, a button); -1 is the last. */
    fun tap(text: String, index: Int = 0) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size > maxOf(index, 0) }
        val all = rule.onAllNodesWithText(text)
        val node = all[if (index < 0) all.fetchSemanticsNodes().size + index else index]
        // Rows below the screen's edge are scrolled to first; dialogs have nothing to scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /** Replaces the text of the [index]th text field on screen. */
    fun type(text: String, index: Int = 0) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

    /** Waits for the first row of [table] that [match] accepts. */
    fun row(table: String, match: (JsonObject) -> Boolean): JsonObject {
        rule.waitUntil(10_000) { backend.rows(table).any(match) }
        return backend.rows(table).first(match)
    }

    fun command(type: String, minutes: Long? = null) =
        row("commands") { str(it, "type") == type && (minutes == null || long_(it, "minutes") == minutes) }

    /** The config that the next `config` command sends. */
    fun sentConfig(): Config {
        fun sent() = backend.rows("commands").filter { str(it, "type") == "config" }
        rule.waitUntil(10_000) { sent().size > configs }
        return ConfigJson.from(JSONObject(str(sent()[configs++], "value")))
    }
    private var configs = 0
}
