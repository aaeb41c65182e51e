/*
 * Builds a device's detail page as one composable that fills a column from top to bottom: a map,
 * location, connection state, open requests from the child, immediate blocking, and settings. The
 * class is itself a function of ColumnScope, so the caller passes it as column content. Each
 * section is an IosGroup that hands its data to a helper composable. The pending command list is
 * read twice: once to tell whether a locate command is still outstanding, and once to count
 * commands for the "Jetzt" footer.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.ui.IosColors
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.str

import kotlinx.serialization.json.JsonObject

/**
 * Inhalt des DeviceScreen: Karte und Standort ganz oben, dahinter alles andere.
 */
internal class DeviceScreenPage(
  val d: Dev, val requests: List<Pair<String, JsonObject>>,
  val pending: State<List<Pair<String, JsonObject>>>, val c: IosColors, val id: String,
  val online: Boolean, val now: Long, val ask: MutableState<Pair<String, (Int) -> Unit>?>,
  val go: (Screen) -> Unit, val cfg: Config?, val unread: Int
) : @Composable (ColumnScope) -> Unit {
  @Composable override fun invoke(s: ColumnScope) {
    DeviceMap(d, modifier = Modifier.fillMaxWidth().height(240.dp))
    // Any pending command whose "type" is "locate" makes this true. Because pending.value is read
    // during composition, the page recomposes when that list changes.
    val locating = pending.value.any { str(it.second, "type") == "locate" }

    // Standort; locating zeigt, ob ein Orten-Befehl noch unterwegs ist.
    IosGroup(null, if (d.location != null)
      "Standort von ${fmtClock(d.locAt)}, auf ${d.accuracy} m genau."
    else "Noch kein Standort abgefragt. Am Kinderhandy muss \"Standort immer zulassen\" bestätigt sein.") {
      LocateRowContent(locating, d, c, id).run { Content() }
    }
    // Online-Status des Geraets.
    IosGroup(null, null) { ConnectionRows(online, d).run { Content() } }

    // Anfragen vom Kind, sofort beantworten.
    if (requests.isNotEmpty()) IosGroup("Anfrage", "Ja gibt sofort Zeit. Nein zeigt dem Kind \"jetzt nicht\".") {
      // This group is only shown when requests is non-empty, so RequestList never receives an
      // empty list.
      RequestList(requests, id).run { Content() }
    }

    // With three pending commands the footer reads "3 Befehl(e) unterwegs…". With none, it
    // explains instead that a block lasts until it is lifted here.
    IosGroup("Jetzt", if (pending.value.isNotEmpty())
      "${pending.value.size} Befehl(e) unterwegs, das Kinderhandy holt sie in Sekunden ab."
    else "Sperren gilt, bis du es hier aufhebst. Telefon und die erreichbaren Apps bleiben offen.") {
      BlockGroup(d, c, id, now, ask)
    }

    // invoke(this) passes this group's ColumnScope through. The settings rows get the navigation
    // callback and the unread count unchanged.
    IosGroup("Einstellen") { DeviceScreenSettingsGroup(d, go, id, cfg, unread).invoke(this) }
  }
}
