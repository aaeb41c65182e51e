/*
 * Wraps one device JSON object of the family account and reads it once, at construction, into
 * typed properties: identity, location, trail, rules, apps and config come from d, and live values
 * come from the nested "state" object. Missing objects become empty objects or null rather than
 * errors. label combines rules and apps to name a package.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.ConfigJson
import at.caltanix.unscroll.ui.bool
import at.caltanix.unscroll.ui.dbl
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.longMap
import at.caltanix.unscroll.ui.obj
import at.caltanix.unscroll.ui.str
import at.caltanix.unscroll.ui.strMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/** Ein Gerät des Familienkontos. */
class Dev(val d: JsonObject) {
    val id: String = str(d, "id")
    /**
     * Falling back to an empty object lets every state read below get the helper's default without
     * a null check.
     */
    private val state: JsonObject = obj(d, "state") ?: JsonObject(emptyMap())
    val name: String = str(d, "name").ifEmpty { "Kinderhandy" }
    val seen: Long = long_(state, "lastSeen")
    val pauseUntil: Long = long_(state, "devicePauseUntil")
    val fgLabel: String? = str(state, "fgLabel").ifEmpty { null }
    val battery: Int = long_(state, "battery").toInt()
    val protected: Boolean = bool(state, "protected")
    val screenToday: Long = long_(state, "screenToday")
    val screenTotal: Long = long_(state, "screenTotal")
    val used: Map<String, Long> = longMap(state, "used")
    val location: JsonObject? = obj(d, "location")
    val lat: Double? = location?.let { dbl(it, "lat") }
    val lng: Double? = location?.let { dbl(it, "lng") }
    val locAt: Long = location?.let { long_(it, "at") } ?: 0L
    val accuracy: Int = location?.let { long_(it, "accuracy").toInt() } ?: 0
    /** Verlauf der letzten Standorte. */
    val trail: List<Pair<Double, Double>> =
        (d["trail"] as? JsonArray)?.mapNotNull { point ->
            val obj = point as? JsonObject
            val la = obj?.let { dbl(it, "lat") }
            // lng is read only when lat parsed, and mapNotNull drops any point that is not an
            // object or lacks either coordinate.
            val ln = if (la != null) obj?.let { dbl(it, "lng") } else null
            if (la != null && ln != null) la to ln else null
        } ?: emptyList()
    /**
     * A rule value that is not an object maps to an empty object, so its package key is still
     * present.
     */
    val rules: Map<String, JsonObject> =
        obj(d, "rules")?.entries?.associate { (pkg, value) -> pkg to (value as? JsonObject ?: JsonObject(emptyMap())) }
            ?: emptyMap()

    /** Apps, die das Gerät selbst hochgereicht hat. */
    val apps: Map<String, String> = strMap(d, "apps")

    /** Die Geräte-Konfiguration, sofern lesbar. */
    val config: Config? = str(d, "config").ifEmpty { null }
        ?.let { text -> runCatching { ConfigJson.from(JSONObject(text)) }.getOrNull() }

    /**
     * Online means seen lies less than 180000 ms before now; for example, seen 1000 and now 180999
     * give 179999, which is online, while now 181000 is not.
     */
    fun online(now: Long): Boolean = now - seen < 3 * 60_000L
    /**
     * Only a pauseUntil at or beyond this fixed cutoff counts as locked, so shorter pauses leave
     * it false.
     */
    val locked: Boolean get() = pauseUntil >= 4_102_444_800_000L

    /** App-Name aus den Regeln, sonst aus den vom Gerät hochgereichten Apps, sonst das Paket. */
    fun label(pkg: String): String {
        // An empty rule label counts as absent, so the lookup falls through to apps and then to
        // the package name itself.
        val fromRule = rules[pkg]?.let { str(it, "label").ifEmpty { null } }
        return fromRule ?: apps[pkg] ?: pkg
    }
}
