package at.caltanix.unscroll.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** Uhrzeit "HH:mm" in der Zeitzone des Handys. */
fun fmtClock(ms: Long): String = SimpleDateFormat("HH:mm", Locale.GERMAN).format(Date(ms))

/** Dauer in ganzen Minuten (abgerundet): "0 min", "45 min", "1 h 5 min", "2 h". */
fun fmtMinutes(ms: Long): String = minutes((ms / 60_000L).toInt())

/** Minute des Tages als Uhrzeit, 420 wird "07:00". */
fun fmtMinuteOfDay(m: Int): String = String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60)

/** Minuten lesbar: "20 min", "1 h", "1 h 30 min". */
fun minutes(m: Int): String = when {
    m < 60 -> "$m min"
    m % 60 == 0 -> "${m / 60} h"
    else -> "${m / 60} h ${m % 60} min"
}

/** Menü-Optionen aus Minutenwerten, beschriftet mit [minutes]. */
fun mins(vararg m: Int): List<Pair<String, Int?>> = m.map { minutes(it) to it }

// JSON lesen: fehlt der Schlüssel oder passt der Typ nicht, kommt ein neutraler Wert.

/** Eine Zahl oder ein Wahrheitswert; null bei Text, JSON-null, Objekt oder Liste. */
private fun plain(e: JsonElement?): JsonPrimitive? =
    (e as? JsonPrimitive)?.takeIf { it !is JsonNull && !it.isString }

private fun num(e: JsonElement?): Long? = plain(e)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() }

private fun text(e: JsonElement?): String? = (e as? JsonPrimitive)?.takeIf { it.isString }?.content

fun str(o: JsonObject, k: String): String = text(o[k]) ?: ""

fun long_(o: JsonObject, k: String): Long = num(o[k]) ?: 0L

fun bool(o: JsonObject, k: String): Boolean = plain(o[k])?.booleanOrNull ?: false

fun dbl(o: JsonObject, k: String): Double? = plain(o[k])?.doubleOrNull

fun intOrNull(o: JsonObject, k: String): Int? = num(o[k])?.toInt()

fun obj(o: JsonObject, k: String): JsonObject? = o[k] as? JsonObject

/** Objekt mit Zahlen, z. B. {pkg: ms}; Einträge anderer Art fallen weg. */
fun longMap(o: JsonObject, k: String): Map<String, Long> =
    obj(o, k)?.entries?.mapNotNull { (key, v) -> num(v)?.let { key to it } }?.toMap() ?: emptyMap()

/** Objekt mit Texten, z. B. {pkg: label}; Einträge anderer Art fallen weg. */
fun strMap(o: JsonObject, k: String): Map<String, String> =
    obj(o, k)?.entries?.mapNotNull { (key, v) -> text(v)?.let { key to it } }?.toMap() ?: emptyMap()
