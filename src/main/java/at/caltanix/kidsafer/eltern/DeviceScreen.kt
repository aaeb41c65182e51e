package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosColors
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.NumberAlert
import at.caltanix.unscroll.ui.Pill
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.bool
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.str

/** Ein Kinderhandy: Standort, Status, Anfragen, Sperren und alle Einstellungen. */
@Composable
fun DeviceScreen(id: String, onBack: () -> Unit, push: (Screen) -> Unit) {
    val c = Ios.colors
    val d by rememberDevice(id)
    val events by rememberList(id, "events", "at", 100)
    // Befehle, die das Kinderhandy noch nicht abgeholt hat.
    val pending = rememberList(id, "commands")
    val now = rememberNow()
    // Titel der Minuten-Abfrage und was mit der Eingabe geschieht; null = kein Dialog.
    val ask = remember { mutableStateOf<Pair<String, (Int) -> Unit>?>(null) }
    val dev = d
    if (dev == null) {
        IosPage("Kinderhandy", onBack) {}
        return
    }

    // Offene Anfragen: Ereignisse vom Typ "request" ohne Antwort, als (Ereignis-ID, Zeile).
    val requests = events.filter { str(it.second, "type") == "request" && str(it.second, "answer").isEmpty() }
    val unread = events.count { !bool(it.second, "read") }

    IosPage(dev.name, onBack, pending = Remote.pending(id)) {
        DeviceScreenPage(dev, requests, pending, c, id, dev.online(now), now, ask, push, Remote.config(dev), unread)
            .invoke(this)
        IosGroup {
            IosRow("Orte", subtitle = "Zuhause, Schule: Meldung bei Ankunft und Verlassen",
                tile = Tile(Glyph.mapPin, Tint.green), last = true) { push(Screen.Places(id)) }
        }
    }

    // Bestätigen führt die gemerkte Aktion aus und schließt den Dialog.
    ask.value?.let { (label, done) ->
        NumberAlert(label, "Minuten", null, { ask.value = null }) {
            done(it)
            ask.value = null
        }
    }
}

/** Zähler für ungelesene Meldungen. */
@Composable
fun UnreadBadge(n: Int) {
    Pill("$n", Ios.colors.red)
}

/** Die Gruppe "Jetzt": sperren oder Auszeit geben, laufende Sperre oder Auszeit aufheben. */
@Composable
fun ColumnScope.BlockGroup(d: Dev, c: IosColors, id: String, now: Long,
    ask: MutableState<Pair<String, (Int) -> Unit>?>) {
    // A lock is a pause far in the future, so it is checked first and shows no end time.
    if (d.locked || d.pauseUntil > now) {
        IosRow(if (d.locked) "Gesperrt" else "Auszeit bis ${fmtClock(d.pauseUntil)}",
            tile = Tile(Glyph.hourglass, Tint.orange), chevron = false)
        IosRow("Aufheben", tint = c.accent, chevron = false, last = true) { Remote.send(id, "endPause") }
    } else {
        IosRow("Jetzt sperren", subtitle = "Bis du es hier aufhebst", tile = Tile(Glyph.hourglass, Tint.orange),
            chevron = false) { Remote.send(id, "lockDevice") }
        IosRow("Auszeit …", subtitle = "Für eine gewählte Zahl Minuten", tile = Tile(Glyph.moon, Tint.indigo),
            tint = c.accent, chevron = false, last = true) {
            ask.value = "Auszeit: Minuten" to { m -> Remote.send(id, "pause", minutes = m) }
        }
    }
}
