/*
 * Covers the device page and the "Dieses Handy" settings of the child "Lena". Each UI action must
 * leave a matching row in commands, events or devices. The pause check also writes a device state
 * into the backend and waits for the page to react to it.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.obj
import at.caltanix.unscroll.ui.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceTest : AppHarness() {
    /**
     * The steps run in a fixed order. ev-5 is answered with a 15-minute grant and marked "ok",
     * ev-6 is denied and marked "no", then come the lock and a 20-minute pause.
     */
    @Test fun devicePageLocatesAnswersLocksAndPauses() {
        open("Lena")
        tap("Wo ist Lena?")
        command("locate")
        tap("+15 min")
        assertEquals("com.example.videos", str(command("grant", 15), "pkg"))
        row("events") { str(it, "id") == "ev-5" && str(it, "answer") == "ok" }
        tap("Nein")
        command("deny")
        row("events") { str(it, "id") == "ev-6" && str(it, "answer") == "no" }
        tap("Jetzt sperren")
        command("lockDevice")
        tap("Auszeit …")
        type("20")
        tap("OK")
        command("pause", 20)

        // The phone reports a running pause; the page offers to lift it.
        val state = obj(backend.rows("devices")[0], "state")!!
        // Adds devicePauseUntil 600,000 ms (ten minutes) ahead to the existing state. The other
        // keys are kept and only this one is set.
        val paused = JsonObject(state + ("devicePauseUntil" to JsonPrimitive(System.currentTimeMillis() + 600_000)))
        // Writing the state to device kid-1 lets the page see a running pause and show "Auszeit
        // bis".
        runBlocking { db.from("devices").update(buildJsonObject { put("state", paused) }) { filter { eq("id", "kid-1") } } }
        await("Auszeit bis")
        tap("Aufheben")
        command("endPause")
    }

    /**
     * A blank name and a three-digit PIN must both be rejected before the valid values go through.
     */
    @Test fun settingsRenameSetPinReleaseAndRemove() {
        open("Lena", "Dieses Handy")
        tap("Name"); type("   "); tap("Speichern")
        tap("PIN ändern"); type("123"); tap("Setzen")
        tap("PIN ändern"); type("1234"); tap("Setzen")
        assertEquals("1234", str(command("pin"), "value"))
        // Exactly one pin command means the rejected "123" sent nothing.
        assertEquals(1, backend.rows("commands").count { str(it, "type") == "pin" })
        assertEquals("Lena", str(backend.rows("devices")[0], "name"))
        tap("Name"); type("Mia"); tap("Speichern")
        row("devices") { str(it, "name") == "Mia" }
        tap("Einstellungen 15 Minuten freigeben")
        command("maintenance", 15)
        tap("Andere Dauer …"); type("30"); tap("OK")
        command("maintenance", 30)
        tap("Handy entfernen"); tap("Entfernen")
        // Removal must empty the devices table before the page shows its empty state.
        rule.waitUntil(10_000) { backend.rows("devices").isEmpty() }
        await("Noch kein Kinderhandy verbunden")
    }
}
