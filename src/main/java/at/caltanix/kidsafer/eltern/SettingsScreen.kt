/*
 * Shows and edits one child phone, looked up by id through rememberDevice, as a settings page with
 * four actions: rename, change PIN, unlock the settings and remove the phone. Each row only sets a
 * local flag, and the dialogs rendered after the page read that flag, so a dialog is shown beside
 * the page, not inside it. All text dialogs share the single draft string, and each row resets
 * draft before opening its dialog. Confirmed actions go to Remote, keyed by the same id.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosAlert
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.IosTextField
import at.caltanix.unscroll.ui.NumberAlert
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

@Composable
fun SettingsScreen(id: String, onBack: () -> Unit, onRemoved: () -> Unit) {
    val c = Ios.colors
    // Per State gelesen, damit Änderungen am Gerät die Seite neu zeichnen.
    val device by rememberDevice(id)
    var renaming by remember { mutableStateOf(false) }
    var changePin by remember { mutableStateOf(false) }
    var unsafe by remember { mutableStateOf(false) }
    var remove by remember { mutableStateOf(false) }
    // Holds the name being edited, the PIN digits, or the marker "custom" that selects the
    // custom-duration dialog below.
    var draft by remember { mutableStateOf("") }
    val d = device
    // While the device is missing only an empty page is drawn, and the early return also hides any
    // open dialog.
    if (d == null) {
        IosPage("Dieses Handy", onBack) {}
        return
    }
    // With no config or profile, the profile row shows an empty value.
    val profile = Remote.config(d)?.profile
    IosPage("Dieses Handy", onBack, subtitle = d.name) {
        IosGroup("Kind") {
            IosRow(
                title = "Name",
                value = d.name,
                tile = Tile(Glyph.pencil, Tint.indigo),
                onClick = { draft = d.name; renaming = true }
            )
            IosRow(
                title = "Profil",
                value = profile?.label.orEmpty(),
                tile = Tile(Glyph.user, Tint.indigo),
                last = true,
                chevron = false
            )
        }
        IosGroup(
            "Am Kinderhandy",
            footer = "Die PIN schützt den Eltern-Bereich am Kinderhandy. Freigeben öffnet dort die Android-Einstellungen für Kidsafy, etwa für ein Update."
        ) {
            IosRow("PIN ändern", tile = Tile(Glyph.key, Tint.gray), onClick = { draft = ""; changePin = true })
            IosRow("Einstellungen 15 Minuten freigeben", tile = Tile(Glyph.settings, Tint.gray), chevron = false, onClick = { unsafe = true })
            IosRow("Andere Dauer …", onClick = { draft = "custom"; unsafe = true }, last = true, tint = c.accent, chevron = false)
        }
        IosGroup(
            footer = "Das Kinderhandy verliert die Verbindung zur Eltern-App. Regeln und PIN bleiben dort bestehen, Kidsafy Kid schützt weiter."
        ) {
            IosRow(
                title = "Handy entfernen",
                last = true,
                tint = c.red,
                chevron = false,
                tile = Tile(Glyph.unlink, Tint.gray),
                onClick = { remove = true }
            )
        }
    }

    if (renaming) {
        IosAlert(
            "Name des Kindes",
            onDismiss = { renaming = false },
            confirm = "Speichern",
            onConfirm = {
                if (draft.isNotBlank()) Remote.rename(id, draft.trim())
                renaming = false
            }
        ) {
            // Input is cut to 24 characters while typing.
            IosTextField(draft, { draft = it.take(24) }, "Name", keyboardType = KeyboardType.Text)
        }
    }
    if (changePin) {
        IosAlert(
            "Neue PIN",
            "4 bis 8 Ziffern. Gilt am Kinderhandy, sobald es online ist.",
            onDismiss = { changePin = false },
            confirm = "Setzen",
            onConfirm = {
                if (draft.length in 4..8) Remote.send(id, "pin", value = draft)
                changePin = false
            }
        ) {
            IosTextField(
                draft,
                { draft = it.filter(Char::isDigit).take(8) },
                "PIN",
                keyboardType = KeyboardType.NumberPassword,
                secure = true
            )
        }
    }
    // Only the "Andere Dauer" row puts "custom" into draft, which is why the 15-minute row lands
    // in the else branch.
    if (unsafe && draft == "custom") {
        NumberAlert(
            title = "Einstellungen freigeben",
            caption = "Minuten",
            null,
            onDismiss = { unsafe = false; draft = "" },
            onConfirm = { minutes ->
                Remote.send(id, "maintenance", minutes = minutes)
                unsafe = false
                draft = ""
            }
        )
    } else if (unsafe) {
        // Ohne eigene Dauer gleich 15 Minuten freigeben.
        Remote.send(id, "maintenance", minutes = 15)
        // Clearing the flag right after sending makes the next recomposition skip this branch, so
        // one tap sends one request.
        unsafe = false
    }
    if (remove) {
        // Confirming removes the phone, closes the dialog, then calls onRemoved so the caller can
        // leave this screen.
        IosAlert(
            "${d.name} entfernen?",
            "Das Kinderhandy wird abgemeldet. Zum Wiederverbinden braucht es einen neuen Code.",
            confirm = "Entfernen",
            onDismiss = { remove = false },
            onConfirm = { Remote.remove(id); remove = false; onRemoved() }
        )
    }
}
