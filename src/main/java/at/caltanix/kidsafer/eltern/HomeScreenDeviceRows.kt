/*
 * Renders one tappable row per child device, using now as the reference time for online state and
 * pause expiry; tapping a row navigates to that device's screen.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.fmtMinutes

@Composable
internal fun ColumnScope.HomeScreenDeviceRows(devicesState: State<List<Dev>>, now: Long, go: (Screen) -> Unit) {
  val devices by devicesState
  devices.forEachIndexed { i, d ->
    val online = d.online(now)
    // Offline: when last seen; online: lock or pause state.
    val status = if (!online) {
      // A seen time of zero or less reads "Noch nie"; when online, locked wins over a pause, and a
      // pause counts only while pauseUntil is later than now, so pauseUntil equal to now already
      // shows "Online".
      if (d.seen > 0L) "Zuletzt ${fmtClock(d.seen)}" else "Noch nie"
    } else if (d.locked) "Gesperrt" else if (d.pauseUntil > now) "Auszeit" else "Online"
    // Only the final row gets last; offline rows get a gray tile and no value line, and the badge
    // appears only for online devices that are not protected.
    IosRow(
        title = d.name,
        subtitle = status,
        value = if (online) "${d.fgLabel ?: "Bildschirm aus"} \u00b7 heute ${fmtMinutes(d.screenToday)}" else null,
        tile = Tile(Glyph.smartphone, if (online) Tint.green else Tint.gray),
        last = i == devices.lastIndex,
        chevron = true,
        badge = if (!d.protected && online) DeviceRowBadge else null,
        onClick = remember(go, d) { { go(Screen.Device(d.id)) } },
    )
  }
}
