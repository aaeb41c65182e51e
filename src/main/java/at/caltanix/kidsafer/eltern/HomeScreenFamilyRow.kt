/*
 * Single home-screen row that opens the family screen; it is marked as the last row, and its click
 * lambda is remembered until go changes.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

@Composable
internal fun ColumnScope.HomeScreenFamilyRow(go: (Screen) -> Unit) {
  IosRow(
      title = "Familie",
      value = "Partner einladen, Konto",
      tile = Tile(Glyph.users, Tint.teal),
      last = true,
      onClick = remember(go) { { go(Screen.FamilyScreen) } },
  )
}
