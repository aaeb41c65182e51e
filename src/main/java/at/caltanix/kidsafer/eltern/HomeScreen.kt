package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage

import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject

/** Die Pille "Schutz prüfen" für Geräte ohne aktiven Schutz. */
internal val DeviceRowBadge = ComposableSingletonsMainActivityKt.checkProtectionPill

/** Startseite: die Kinderhandys der Familie, Koppeln und Familie. */
@Composable
fun HomeScreen(push: (Screen) -> Unit) {
    val ctx = LocalContext.current
    val devices = remember { mutableStateOf(emptyList<Dev>()) }
    // null, bis der erste Lesevorgang fertig ist; false, solange die Geräte nicht lesbar sind.
    var loaded by remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(Unit) {
        runCatching { Family.ensure() }
        runCatching { Push.register(ctx) }
        // Alle paar Sekunden neu lesen, damit Status und Nutzung aktuell bleiben.
        while (true) {
            runCatching {
                if (Family.id.isEmpty()) Family.ensure()
                db.from("devices").select { filter { eq("family_id", Family.id) } }
                    .decodeList<JsonObject>().map(::Dev)
            }.onSuccess { devices.value = it; loaded = true }.onFailure { loaded = false }
            delay(5_000)
        }
    }

    IosPage("Kidsafy Eltern") {
        IosGroup("Kinderhandys", if (loaded == true && devices.value.isEmpty())
            "Noch kein Kinderhandy verbunden. Tippe auf \"Weiteres Kinderhandy verbinden\" und gib den Code am Kinderhandy ein."
        else null) {
            if (loaded == false) ComposableSingletonsMainActivityKt.offlineRow(this)
            else HomeScreenDeviceRows(devices, rememberNow(), push)
        }
        IosGroup { HomeScreenPairRow(Ios.colors, push) }
        IosGroup { HomeScreenFamilyRow(push) }
    }
}
