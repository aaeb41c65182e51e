/*
 * Builds the connection section for one child device. An online-status block comes first, then
 * rows for connection, battery and protection. Each row has a tile tinted green, gray or orange
 * from dev's fields and the online flag.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtClock

class ConnectionRows(
    private val online: Boolean,
    private val dev: Dev,
) {
    @Composable
    fun ColumnScope.Content() {
        IosCell { OnlineStatusContent(dev = dev, online = online).run { Content() } }
        // The value falls through three cases: online wins, otherwise a positive seen time is
        // formatted, otherwise "Noch nie". For example, offline with seen 0 shows "Noch nie" on a
        // gray tile.
        IosRow(
            "Verbindung", if (online) "Online" else if (dev.seen > 0) "Zuletzt ${fmtClock(dev.seen)}" else "Noch nie",
            tile = Tile(Glyph.smartphone, if (online) Tint.green else Tint.gray)
        )
        // A battery level of 15 % or lower tints the tile orange, while 16 % stays gray.
        IosRow(
            "Akku", "${dev.battery} %",
            tile = Tile(Glyph.battery, if (dev.battery <= 15) Tint.orange else Tint.gray)
        )
        // Unprotected devices get a hint on how to fix it.
        IosRow(
            "Schutz",
            if (dev.protected) "Aktiv" else "Prüfen",
            subtitle = if (dev.protected) null else
                "Am Kinderhandy die Einrichtung öffnen.",
            tile = Tile(Glyph.shieldCheck, if (dev.protected) Tint.green else Tint.orange),
            multiline = true,
        )
    }
}
