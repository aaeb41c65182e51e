/*
 * Shows one device's map with a fixed dot at its center. The parent pans the map until the dot
 * sits on a place, then names it and picks a radius to save it. Below the map, the saved places
 * are listed, each with a remove action. The map view comes back through DeviceMap's callback and
 * is held in state. The naming dialog reads the map's center only on confirm and passes it to
 * Remote.addPlace. Removal first sets the delete pair, which opens a confirmation dialog, and only
 * then calls Remote.deletePlace.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosAlert
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.IosSegmented
import at.caltanix.unscroll.ui.IosTextField
import at.caltanix.unscroll.ui.IosType
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str

import org.osmdroid.views.MapView

@Composable
fun PlacesScreen(id: String, onBack: () -> Unit) {
    val c = Ios.colors
    val devState = rememberDevice(id)
    val places = rememberList(id, "places")

    // The map view, kept to read its center when a place is saved.
    var map by remember { mutableStateOf<MapView?>(null) }
    var naming by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var radius by remember { mutableStateOf(1) }        // index into RADII
    var delete by remember { mutableStateOf<Pair<String, String>?>(null) }

    // While the device state is null, an empty page with the same title and back action is
    // rendered and the function returns, so neither dialog can appear.
    val dev = devState.value ?: return IosPage("Orte", onBack) {}
    IosPage("Orte", onBack, subtitle = dev.name) {
        Box(Modifier.fillMaxWidth().height(260.dp)) {
            DeviceMap(dev, Modifier.fillMaxWidth().height(260.dp), zoom = 16.0) { map = it }
            // The map and this box share the same full width and 260 dp height, so centered
            // overlays mark exactly the map center that is saved.
            Box(                                        // the geofence target
                Modifier.align(Alignment.Center).size(28.dp).clip(CircleShape)
                    .background(c.accent.copy(alpha = 0.18f)),
            )
            Box(Modifier.align(Alignment.Center).size(10.dp).clip(CircleShape).background(c.accent))
        }

        IosGroup(footer = "Karte so verschieben, dass der Punkt auf dem Ort liegt. Dann speichern.") {
            IosRow("Ort hier speichern", last = true, tint = c.accent, chevron = false, onClick = { naming = true },
                tile = Tile(Glyph.plus, Tint.indigo))
        }

        val list = places.value
        IosGroup(
            "Gespeicherte Orte",
            footer = if (list.isEmpty()) "Noch keine Orte. Typisch: Zuhause, Schule, Oma."
            else "Meldung bei Ankunft und Verlassen, sobald das Kinderhandy online ist.",
        ) {
            // Each entry splits into its id and data. A name containing "zuhause" in any case,
            // such as "Mein Zuhause", gets the home glyph.
            list.forEachIndexed { i, (pid, p) ->
                IosRow(
                    str(p, "name"),
                    subtitle = "${long_(p, "radius")} m",
                    last = i == list.lastIndex,
                    tile = Tile(if ("zuhause" in str(p, "name").lowercase()) Glyph.home else Glyph.mapPin, Tint.green),
                    trailing = {
                        Text(
                            "Entfernen",
                            color = c.red,
                            style = IosType.body,
                            modifier = Modifier.clickable { delete = pid to str(p, "name") },
                        )
                    },
                )
            }
        }
    }

    if (naming) {
        IosAlert(
            title = "Ort benennen",
            confirm = "Speichern",
            onConfirm = {
                map?.mapCenter?.let {
                    // If the map was never captured or the name is blank, nothing is saved, yet
                    // the dialog still closes and clears the name. With radius index 1 the place
                    // is saved with 250 m.
                    if (name.isNotBlank()) {
                        Remote.addPlace(id, name.trim(), it.latitude, it.longitude, RADII[radius])
                    }
                }
                naming = false
                name = ""
            },
            onDismiss = { naming = false; name = "" },
        ) {
            // Input is cut to 30 characters on every change, so longer pasted text is truncated.
            IosTextField(name, { name = it.take(30) }, placeholder = "Zuhause, Schule, Oma",
                keyboardType = KeyboardType.Text)
            Box(Modifier.height(10.dp))
            IosSegmented(RADII.map { "$it m" }, radius) { radius = it }
        }
    }
    // The pair holds the place id and its name; the name only feeds the title, and both buttons
    // reset it to null to close the dialog.
    delete?.let { (pid, n) ->
        IosAlert(
            title = "$n entfernen?",
            confirm = "Entfernen",
            onConfirm = {
                Remote.deletePlace(pid)
                delete = null
            },
            onDismiss = { delete = null },
        )
    }
}

/**
 * The segmented control's indices 0 to 2 map onto these metres; the default index 1 selects 250.
 */
private val RADII = listOf(100, 250, 500)
