/*
 * Renders the navigation rows of the "Einstellen" group. Each row calls go with a Screen for the
 * same device id. Summaries are built from the number of rules, the optional Config and the unread
 * count. When cfg is null, the rules row shows a fixed list of topics.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.Feature
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtMinuteOfDay

/**
 * Die Zeilen der Gruppe "Einstellen" im DeviceScreen.
 */
internal class DeviceScreenSettingsGroup(
  val d: Dev, val go: (Screen) -> Unit, val id: String, val cfg: Config?,
  val unread: Int
) : @Composable (ColumnScope) -> Unit {
  @Composable override fun invoke(s: ColumnScope) {
    // The value shown is simply the number of entries in d.rules.
    IosRow("Apps", d.rules.size.toString(), "Zeit geben, sperren, Regeln pro App",
      Tile(Glyph.appWindow, Tint.blue)) { go(Screen.Apps(id)) }
    // Regeln des Geraets; der Hinweis steht, solange Aenderungen noch
    // uebertragen werden.
    IosRow("Regeln", if (cfg != null && Remote.pending(id)) "Wird übertragen" else null,
      if (cfg == null) "Profil, Auszeit, Schlafenszeit, Funktionen" else buildList {
        // The pause summary needs both the device setting enabled and the DEVICE_PAUSE feature on.
        // For example, useMin 60 and lockMin 15 give "Auszeit 60/15".
        if (cfg.device.enabled && cfg.on(Feature.DEVICE_PAUSE))
          add("Auszeit ${cfg.device.useMin}/${cfg.device.lockMin}")
        // Bedtime is only listed when it is set and BEDTIME is on. If neither part is added, the
        // joined string is empty and the generic topic list is shown.
        cfg.bedtime?.takeIf { cfg.on(Feature.BEDTIME) }?.let {
          add("Schlafen ${fmtMinuteOfDay(it.start)} bis ${fmtMinuteOfDay(it.end)}")
        }
      }.joinToString(", ").ifEmpty { "Profil, Auszeit, Schlafenszeit, Funktionen" },
      Tile(Glyph.slidersHorizontal, Tint.indigo)) { go(Screen.Rules(id)) }
    IosRow("Nutzung", subtitle = "Heute und die letzten 7 Tage",
      tile = Tile(Glyph.barChart, Tint.teal)) { go(Screen.Usage(id)) }
    // Meldungen, mit Zaehler fuer ungelesene.
    IosRow("Meldungen",
      tile = Tile(Glyph.bell, Tint.orange), chevron = true,
      badge = if (unread > 0) { { UnreadBadge(unread) } } else null) {
      // The badge lambda exists only when unread is above zero, so a count of zero shows no badge
      // at all.
      go(Screen.Alerts(id))
    }
    // This is the only row with last = true, matching its place at the end of the group.
    IosRow("Dieses Handy", subtitle = "Name, PIN, Einstellungen freigeben, entfernen",
      tile = Tile(Glyph.settings, Tint.gray), last = true) { go(Screen.Settings(id)) }
  }
}
