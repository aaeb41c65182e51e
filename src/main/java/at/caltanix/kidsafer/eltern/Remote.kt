package at.caltanix.kidsafer.eltern

import android.util.Log
import androidx.compose.runtime.mutableStateMapOf
import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.ConfigJson
import at.caltanix.unscroll.ui.Supa
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Elterngerät: schreibt Befehle, Namen, Antworten, Orte und Push-Tokens nach Supabase.
 * Jede Aktion läuft im Hintergrund; ein Fehler landet in [lastError].
 */
object Remote {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Entwürfe je Geräte-ID, bis die Gerätekonfiguration ihnen entspricht. */
    private val drafts = mutableStateMapOf<String, Config>()

    /** Letzte Fehlermeldung (von einer fehlgeschlagenen Sende-Aktion), null wenn zuletzt alles ok war. */
    @Volatile var lastError: String? = null

    // Führt eine Aktion im Hintergrund aus und merkt sich ihren Fehler in lastError.
    private fun run(what: String, block: suspend () -> Unit) {
        scope.launch {
            // Any successful action clears lastError, so it only reflects the latest outcome.
            // SupervisorJob keeps one failed child from cancelling the others.
            runCatching { block() }.onSuccess { lastError = null }
                .onFailure { lastError = what + ": " + it.short(); Log.w("KidsafyEltern", what, it) }
        }
    }

    fun send(id: String, type: String, pkg: String = "", minutes: Int = 0, value: String = "") = run("Befehl") {
        db.from("commands").insert(buildJsonObject {
            put("device_id", id); put("type", type); put("pkg", pkg)
            // created_at is in epoch milliseconds.
            put("minutes", minutes); put("value", value); put("created_at", System.currentTimeMillis())
            // created_by is left out when no user is signed in.
            Supa.client.auth.currentUserOrNull()?.id?.let { put("created_by", it) }
        })
    }

    fun rename(id: String, name: String) = run("Name") {
        db.from("devices").update(buildJsonObject { put("name", name) }) { filter { eq("id", id) } }
    }

    fun remove(id: String) = run("Entfernen") {
        db.from("devices").delete { filter { eq("id", id) } }
    }

    /** Antwort auf ein Ereignis: setzt `events.answer` und markiert es gelesen. */
    fun answer(eventId: String, ok: Boolean) = run("Antwort") {
        db.from("events").update(buildJsonObject {
            put("answer", if (ok) "ok" else "no")
            put("read", true)
        }) { filter { eq("id", eventId) } }
    }

    /** Setzt `read=true` für die angegebenen Ereignisse; bei leerer Liste passiert nichts. */
    fun markRead(ids: List<String>) = run("Gelesen") {
        // The early return still counts as success and clears lastError.
        if (ids.isEmpty()) return@run
        db.from("events").update(buildJsonObject { put("read", true) }) {
            filter { isIn("id", ids) }
        }
    }

    /** Legt einen neuen Ort (Geofence) für das Gerät an. */
    fun addPlace(id: String, name: String, lat: Double, lng: Double, radius: Int) = run("Ort") {
        db.from("places").insert(buildJsonObject {
            put("device_id", id); put("name", name); put("lat", lat); put("lng", lng); put("radius", radius)
        })
    }

    /** Löscht einen Ort. */
    fun deletePlace(pid: String) = run("Ort entfernen") {
        db.from("places").delete { filter { eq("id", pid) } }
    }

    /** Speichert das Push-Token des angemeldeten Nutzers samt Familie in der `tokens`-Tabelle. */
    fun saveToken(token: String) = run("Push-Token") {
        // Without a signed-in user nothing is stored, and this counts as success.
        val uid = Supa.client.auth.currentUserOrNull()?.id ?: return@run
        if (Family.id.isEmpty()) Family.ensure()       // family_id muss feststehen, bevor das Token gespeichert wird
        db.from("tokens").upsert(buildJsonObject {
            put("user_id", uid); put("family_id", Family.id); put("token", token)
            put("updated_at", System.currentTimeMillis())
        })
    }

    /** Zusammengeführte Config zum Anzeigen: Entwurf gewinnt, bis die Gerätekonfiguration ihm entspricht. */
    fun config(dev: Dev): Config? {
        val d = drafts[dev.id]; val n = dev.config
        // Once the device reports a config equal to the draft, the draft is dropped, so later
        // changes made on the device show up directly.
        if (d != null && n != null && ConfigJson.same(d, n)) { drafts.remove(dev.id); return n }
        return d ?: n
    }

    /**
     * True while a draft exists, that is, until config() has matched it against the device.
     */
    fun pending(id: String): Boolean = id in drafts

    /** Merkt die Konfiguration als Entwurf vor und schickt sie als `config`-Befehl ans Gerät. */
    fun save(dev: Dev, cfg: Config) {
        // The draft is stored before sending so the new config shows at once. It stays, even if
        // sending fails, until config() sees a matching device config.
        drafts[dev.id] = cfg
        send(dev.id, "config", value = ConfigJson.to(cfg).toString())
    }
}
