/*
 * Converts Config to and from the org.json objects the child phone reports and receives. from
 * reads each section and falls back to a default for every missing key or unknown name. to writes
 * every field in a fixed order with maps and sets sorted, and same compares the resulting text.
 * Private helpers parse windows, nullable ints, string arrays and enum names.
 */
package at.caltanix.unscroll.engine

import org.json.JSONArray
import org.json.JSONObject

/**
 * Config als JSON, wie sie das Kinderhandy in `devices.config` meldet und der
 * `config`-Befehl sie schickt. Maps und Mengen werden sortiert geschrieben,
 * damit gleiche Configs denselben Text ergeben.
 */
object ConfigJson {

    /** Liest tolerant: fehlende Schlüssel geben Grundwerte, unbekannte Namen werden übersprungen. */
    fun from(o: JSONObject): Config {
        // A known profile key whose value is missing or not an array gets an empty set, which
        // Config.active then uses instead of the profile's defaults, turning all its features off.
        val features = mutableMapOf<Profile, Set<Feature>>()
        o.optJSONObject("features")?.let { f ->
            for (k in f.keys()) {
                val p = enumOrNull<Profile>(k) ?: continue
                features[p] = names(f.optJSONArray(k)).mapNotNull { enumOrNull<Feature>(it) }.toSet()
            }
        }
        // Each key falls back on its own: {"useMin":45} gives useMin 45 with lockMin 10 and the
        // other fields at their defaults.
        val d = o.optJSONObject("device")
        val base = DevicePause()
        val device = if (d == null) base else DevicePause(
            d.optBoolean("enabled", base.enabled),
            d.optInt("useMin", base.useMin),
            d.optInt("lockMin", base.lockMin),
            d.optInt("resetOffMin", base.resetOffMin),
            d.optBoolean("escalate", base.escalate),
        )
        // Entries whose value is not an object are skipped by the continue.
        val rules = mutableMapOf<String, AppRule>()
        o.optJSONObject("rules")?.let { r ->
            for (pkg in r.keys()) rules[pkg] = rule(pkg, r.optJSONObject(pkg) ?: continue)
        }
        // optString gives "" for a missing key, which matches no constant name, so the profile
        // falls back to SCHOOL.
        return Config(
            profile = enumOrNull<Profile>(o.optString("profile")) ?: Profile.SCHOOL,
            features = features,
            device = device,
            bedtime = o.optJSONObject("bedtime")?.let { window(it) },
            rules = rules,
            alwaysAllowed = names(o.optJSONArray("alwaysAllowed")).toSet(),
        )
    }

    /** Schreibt genau das Format des Kinderhandys; `null`-Werte als JSON null, Schlafenszeit aus fehlt. */
    fun to(c: Config): JSONObject {
        val o = JSONObject()
        o.put("profile", c.profile.name)
        val features = JSONObject()
        // Enum keys and values sort by declaration order, e.g. SCHOOL before HOLIDAY, not
        // alphabetically by name.
        for (p in c.features.keys.sorted()) features.put(p.name, JSONArray(c.features.getValue(p).sorted().map { it.name }))
        o.put("features", features)
        o.put("device", JSONObject().apply {
            put("enabled", c.device.enabled)
            put("useMin", c.device.useMin)
            put("lockMin", c.device.lockMin)
            put("resetOffMin", c.device.resetOffMin)
            put("escalate", c.device.escalate)
        })
        c.bedtime?.let { o.put("bedtime", window(it)) }
        val rules = JSONObject()
        for (pkg in c.rules.keys.sorted()) {
            val r = c.rules.getValue(pkg)
            rules.put(pkg, JSONObject().apply {
                put("level", r.level.name)
                // Written as JSON null so the key stays present; intOrNull reads JSONObject.NULL
                // back as null because it is not a Number.
                put("dailyMin", r.dailyMin ?: JSONObject.NULL)
                put("sessionMin", r.sessionMin ?: JSONObject.NULL)
                put("pauseMin", r.pauseMin)
                put("grayAfterMin", r.grayAfterMin ?: JSONObject.NULL)
                put("shorts", r.shorts.name)
                put("smart", r.smart)
                // Windows keep their list order; unlike the maps and sets they are not sorted.
                put("windows", JSONArray(r.windows.map { window(it) }))
            })
        }
        o.put("rules", rules)
        o.put("alwaysAllowed", JSONArray(c.alwaysAllowed.sorted()))
        return o
    }

    /** Gleich, wenn beide Configs denselben JSON-Text schicken würden. */
    fun same(a: Config, b: Config): Boolean = to(a).toString() == to(b).toString()

    // Fehlende Werte nehmen die Grundwerte der Stufe; fehlende oder null-Grenzen bleiben null.
    private fun rule(pkg: String, o: JSONObject): AppRule {
        // A missing or unknown level uses the CUSTOM preset, yet an absent limit still ends up
        // null: {"level":"BALANCED"} gives dailyMin null, not 60. Missing windows give an empty
        // list.
        val base = AppRule.preset(pkg, enumOrNull<Level>(o.optString("level")) ?: Level.CUSTOM)
        return base.copy(
            dailyMin = intOrNull(o, "dailyMin"),
            sessionMin = intOrNull(o, "sessionMin"),
            pauseMin = o.optInt("pauseMin", base.pauseMin),
            grayAfterMin = intOrNull(o, "grayAfterMin"),
            shorts = enumOrNull<Shorts>(o.optString("shorts")) ?: base.shorts,
            smart = o.optBoolean("smart", base.smart),
            windows = o.optJSONArray("windows")?.let { a ->
                (0 until a.length()).mapNotNull { i -> a.optJSONObject(i)?.let { window(it) } }
            } ?: emptyList(),
        )
    }

    /**
     * A missing start or end reads as 0, i.e. midnight.
     */
    private fun window(o: JSONObject) = Window(o.optInt("start"), o.optInt("end"))

    private fun window(w: Window) = JSONObject().put("start", w.start).put("end", w.end)

    /**
     * Any number is truncated, e.g. 12.7 gives 12; strings, JSON null and absent keys give null.
     */
    private fun intOrNull(o: JSONObject, k: String): Int? = (o.opt(k) as? Number)?.toInt()

    /**
     * Entries that are not strings are dropped, not converted.
     */
    private fun names(a: JSONArray?): List<String> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.opt(it) as? String }

    /**
     * Exact, case-sensitive match on the constant name, so "school" gives null.
     */
    private inline fun <reified E : Enum<E>> enumOrNull(name: String): E? =
        enumValues<E>().firstOrNull { it.name == name }
}
