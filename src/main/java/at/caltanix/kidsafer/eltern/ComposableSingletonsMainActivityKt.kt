/*
 * Holds fixed German-language pieces of composable content as object vals, each created once and
 * shared by every caller. Three fill ColumnScope slots and one fills a RowScope slot.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.IosType
import at.caltanix.unscroll.ui.Pill
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsMainActivityKt {
  /**
   * Notice that this build carries no Supabase configuration, drawn as body text in the secondary
   * label colour.
   */
  internal val noConfigNotice: @Composable ColumnScope.() -> Unit = {
    Text(
      "Diese Version enth\u00e4lt keine Supabase-Konfiguration.",
      style = IosType.body,
      color = Ios.colors.secondaryLabel,
    )
  }

  /**
   * Row with an orange info tile saying there is no connection and asking to check the internet
   * and reopen the app. It is passed last = true as the closing row of its group.
   */
  internal val offlineRow: @Composable ColumnScope.() -> Unit = {
    IosRow(
      "Keine Verbindung",
      subtitle = "Internet pr\u00fcfen und die App neu \u00f6ffnen.",
      tile = Tile(Glyph.info, Tint.orange),
      last = true,
    )
  }

  /**
   * Needs a RowScope receiver, unlike the other vals here.
   */
  internal val checkProtectionPill: @Composable RowScope.() -> Unit = {
    Pill("Schutz pr\u00fcfen", color = Tint.orange)
  }

  /**
   * Only forwards the literal "device" to PairCode.
   */
  internal val devicePairCode: @Composable ColumnScope.() -> Unit = {
    PairCode("device")
  }
}
