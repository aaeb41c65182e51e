/*
 * Shows a tappable row that asks device id for its location once through Remote.send. While
 * locating is true, the title switches to a progress text.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosColors
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

class LocateRowContent(
    private val locating: Boolean,
    private val dev: Dev,
    private val colors: IosColors,
    private val id: String,
) {
    @Composable
    fun ColumnScope.Content() {
        // The guard in the click lambda makes taps do nothing while locating is true, so no second
        // locate command is sent during that time.
        IosRow(
            if (locating) "Standort wird geholt …" else "Wo ist ${dev.name}?",
            subtitle = "Fragt den Standort einmal ab, kein Dauer-GPS",
            tile = Tile(Glyph.mapPin, Tint.blue),
            multiline = true, tint = colors.accent, chevron = false,
        ) { if (!locating) Remote.send(id, "locate") }
    }
}
