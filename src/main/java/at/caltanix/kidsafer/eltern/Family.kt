package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Familie & Koppel-Codes. */
object Family {
    @Volatile var id: String = ""
        private set

    suspend fun ensure(): String {
        val r = db.rpc("ensure_family")
        id = r.data
        return id
    }

    /** Koppelt dieses Gerät mit der Familie eines Codes; liefert null bei Erfolg, sonst eine Fehlermeldung. */
    suspend fun join(code: String): String? = try {
        val r = db.rpc("join_family", buildJsonObject { put("", code) })
        Family.id = r.data
        null
    } catch (e: Exception) {
        val m = e.short()
        when {
            "Code unbekannt" in m -> "Code unbekannt."
            "Code abgelaufen" in m -> "Code abgelaufen."
            "Kinderhandy-Code" in m -> "Das ist ein Code fürs Kinderhandy, kein Eltern-Code."
            "Zu viele Versuche" in m -> "Zu viele Versuche. In 10 Minuten nochmals."
            else -> m
        }
    }

    /** Erzeugt einen neuen Code der angegebenen Art; liefert Code und Ablaufzeitpunkt. */
    suspend fun newCode(kind: String): Pair<String, Long> {
        if (id.isEmpty()) ensure()
        val row = db.rpc("new_code", buildJsonObject { put("", kind) }).decodeList<JsonObject>().first()
        return str(row, "code") to long_(row, "expires_at")
    }
}
