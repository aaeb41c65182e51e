package at.caltanix.unscroll.ui

import at.caltanix.unscroll.engine.AppRule
import at.caltanix.unscroll.engine.Feature
import at.caltanix.unscroll.engine.Level
import at.caltanix.unscroll.engine.Profile
import at.caltanix.unscroll.engine.Shorts

/** Stufen für den SlimPicker; BALANCED heißt in der App "Mittel". */
val LEVEL_OPTIONS: List<Pair<String, Level>> = listOf(
    "Frei" to Level.FREE,
    "Mittel" to Level.BALANCED,
    "Eigene" to Level.CUSTOM,
)

/** Kurzvideo-Modi für den SlimPicker. */
val SHORTS_OPTIONS: List<Pair<String, Shorts>> = listOf(
    "Erlaubt" to Shorts.ALLOWED,
    "Bremsen" to Shorts.BRAKED,
    "Blockieren" to Shorts.BLOCKED,
)

/** Profile für den SlimPicker. */
val PROFILES: List<Pair<String, Profile>> = Profile.entries.map { it.label to it }

/** Eine Zeile der Funktionsschalter im ProfileEditor. */
data class FeatureInfo(val f: Feature, val title: String, val tile: Tile, val sub: String?)

/** Ein Eintrag je [Feature]. */
val FEATURES: List<FeatureInfo> = listOf(
    FeatureInfo(Feature.DEVICE_PAUSE, "Auszeit", Tile(Glyph.hourglass, Tint.indigo),
        "Nach einer Zeit am Stück macht das Handy Pause"),
    FeatureInfo(Feature.BEDTIME, "Schlafenszeit", Tile(Glyph.moon, Tint.indigo),
        "Nachts nur Telefon und erreichbare Apps"),
)

fun levelName(level: Level): String = LEVEL_OPTIONS.first { it.second == level }.first

/** Ein Satz, was die Regel tut: Tageslimit, Zeit am Stück und die Pause danach. */
fun ruleSentence(r: AppRule): String {
    if (r.level == Level.FREE) return "Keine Begrenzung."
    val daily = r.dailyMin?.let { "Höchstens ${minutes(it)} pro Tag" } ?: "Ohne Tageslimit"
    // The pause only applies after a session, so it is named only together with sessionMin.
    val session = r.sessionMin?.let { ", ${minutes(it)} am Stück, danach ${minutes(r.pauseMin)} Pause" }.orEmpty()
    return "$daily$session."
}
