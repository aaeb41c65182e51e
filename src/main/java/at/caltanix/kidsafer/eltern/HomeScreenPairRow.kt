/*
 * Home-screen row that starts pairing another child phone by navigating to Screen.Pair, drawn in
 * the accent colour from c and marked as the last row.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosColors
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

@Composable
internal fun ColumnScope.HomeScreenPairRow(c: IosColors, go: (Screen) -> Unit) {
  IosRow(
      title = "Weiteres Kinderhandy verbinden",
      tile = Tile(Glyph.plus, Tint.indigo),
      onClick = remember(go) { { go(Screen.Pair) } },
      last = true,
      tint = c.accent,
  )
}
