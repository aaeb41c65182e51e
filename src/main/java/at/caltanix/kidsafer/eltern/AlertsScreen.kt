/*
 * Shows one device's event log as sections grouped by day, marking unread entries read once shown.
 * AlertsScreen reads the device and up to 100 event rows as state; each row is a key paired with a
 * JSON object. It buckets rows by the formatted date of their at timestamp and hands each row to
 * Ev.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.bool
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonObject

/** Meldungen — chronologisches Ereignis-Protokoll. Beim Öffnen werden ungelesene als
 *  gelesen markiert. */
@Composable
fun AlertsScreen(id: String, onBack: () -> Unit) {
    val dev by rememberDevice(id)
    val events by rememberList(id, "events", "at", limit = 100)
    val device = dev
    // Until the device is known, only an empty titled page with its back action is shown, so the
    // effect below does not start yet.
    if (device == null) { IosPage("Meldungen", onBack) {}; return }

    // Gesehen = gelesen: direkt beim Öffnen (bei neuen Einträgen erneut).
    LaunchedEffect(events.map { it.first }) { Remote.markRead(events.filter { !bool(it.second, "read") }.map { it.first }) }

    val df = SimpleDateFormat("EEEE, d. MMMM", Locale.GERMAN)
    // groupBy keeps keys in first-seen order, so the sections follow the order of the events list.
    val byDay = events.groupBy { df.format(Date(long_(it.second, "at"))) }

    IosPage("Meldungen", onBack, subtitle = device.name) {
        if (events.isEmpty()) {
            IosGroup(footer = "Hier erscheinen Tageslimit erreicht, Standort aus, Anfragen nach mehr Zeit, Ankunft an Orten, neue Apps und Akku-Warnungen.") {}
        }
        byDay.forEach { (day, list) ->
            IosGroup(title = day) {
                // Only the group's final row gets last = true, which is passed on to IosRow.
                list.forEachIndexed { i, (_, row) ->
                    Ev(row, i == list.lastIndex)
                }
            }
        }
    }
}

@Composable
private fun Ev(row: JsonObject, last: Boolean) {
    val at = long_(row, "at")
    // Only request rows get a subtitle: an answer of ok or no maps to a label, and any other or
    // missing answer shows Offen. Unknown types fall back to a gray info tile.
    val spec = when (str(row, "type")) {
        "appNew" -> Tile(Glyph.appWindow, Tint.blue) to null
        "request" -> Tile(Glyph.bell, Tint.indigo) to when (str(row, "answer")) { "ok" -> "Erlaubt"; "no" -> "Nein gesagt"; else -> "Offen" }
        "limit" -> Tile(Glyph.timer, Tint.indigo) to null
        "locationOff" -> Tile(Glyph.mapPin, Tint.orange) to null
        "arrive", "leave" -> Tile(Glyph.home, Tint.green) to null
        "battery" -> Tile(Glyph.battery, Tint.orange) to null
        "protection" -> Tile(Glyph.shieldCheck, Tint.orange) to null
        else -> Tile(Glyph.info, Tint.gray) to null
    }
    IosRow(title = str(row, "text"), value = fmtClock(at), subtitle = spec.second,
        tile = spec.first, last = last, chevron = false)
}
