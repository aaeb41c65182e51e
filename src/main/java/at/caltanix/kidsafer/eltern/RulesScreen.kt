/*
 * Three composable screens show and edit a child device's rules. Each looks up the device by id
 * with rememberDevice, reads its config through Remote.config and writes changes back through
 * Remote.save. RulesScreen is a menu that summarizes the pause and bedtime rules and navigates
 * through go, while PauseScreen and BedtimeScreen each edit one part of the config.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.runtime.Composable
import at.caltanix.unscroll.engine.Feature
import at.caltanix.unscroll.ui.BedtimeEditor
import at.caltanix.unscroll.ui.DevicePauseEditor
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.ProfileEditor
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtMinuteOfDay

/**
 * Regeln als Menü: jede Zeile zeigt auf einen Blick, was eine Regel tut
 * und ob sie überhaupt eingeschaltet ist.
 */
@Composable
fun RulesScreen(id: String, onBack: () -> Unit, go: (Screen) -> Unit) {
    val dev = rememberDevice(id).value
    // While the device is unknown, only an empty titled page is shown and the function returns, so
    // nothing below touches a null device.
    if (dev == null) { IosPage("Regeln", onBack) {}; return }
    val cfg = Remote.config(dev)
    IosPage("Regeln", onBack, subtitle = dev.name, pending = Remote.pending(id)) {
        if (cfg == null) {
            IosGroup(footer = "Das Kinderhandy hat seine Regeln noch nicht gemeldet. Es muss einmal online sein.") {}
            // This return leaves only the content lambda, so the page header still renders with
            // the explanatory footer.
            return@IosPage
        }
        IosGroup("Handy") {
            // The summary needs both the feature flag and device.enabled; useMin 30 and lockMin 10
            // show as "30 / 10 min".
            IosRow(
                "Auszeit",
                value = if (cfg.on(Feature.DEVICE_PAUSE) && cfg.device.enabled)
                    "${cfg.device.useMin} / ${cfg.device.lockMin} min" else "Aus",
                subtitle = "Nach einer Zeit am St\u00fcck macht das Handy Pause",
                tile = Tile(Glyph.hourglass, Tint.indigo),
                onClick = { go(Screen.Pause(id)) },
            )
            // The time range appears only when a bedtime exists and its feature is on; otherwise
            // the row reads "Aus".
            IosRow(
                "Schlafenszeit",
                value = cfg.bedtime?.takeIf { cfg.on(Feature.BEDTIME) }
                    ?.let { "${fmtMinuteOfDay(it.start)} bis ${fmtMinuteOfDay(it.end)}" } ?: "Aus",
                subtitle = "Nachts nur Telefon und erreichbare Apps",
                tile = Tile(Glyph.moon, Tint.indigo),
                last = true,
                onClick = { go(Screen.Bedtime(id)) },
            )
        }
        ProfileEditor(cfg) { Remote.save(dev, it) }
    }
}

@Composable
fun PauseScreen(id: String, onBack: () -> Unit) {
    val dev = rememberDevice(id).value
    if (dev == null) { IosPage("Auszeit", onBack) {}; return }
    // Unlike RulesScreen, a missing config here gives an empty page with no explanation.
    val cfg = Remote.config(dev) ?: run { IosPage("Auszeit", onBack) {}; return }
    IosPage("Auszeit", onBack, subtitle = "Regeln", pending = Remote.pending(id)) {
        // The copy replaces only device and keeps every other field as read in this composition.
        DevicePauseEditor(cfg.device) { Remote.save(dev, cfg.copy(device = it)) }
    }
}

@Composable
fun BedtimeScreen(id: String, onBack: () -> Unit) {
    val dev = rememberDevice(id).value
    if (dev == null) { IosPage("Schlafenszeit", onBack) {}; return }
    val cfg = Remote.config(dev) ?: run { IosPage("Schlafenszeit", onBack) {}; return }
    IosPage("Schlafenszeit", onBack, subtitle = "Regeln", pending = Remote.pending(id)) {
        BedtimeEditor(cfg.bedtime) { Remote.save(dev, cfg.copy(bedtime = it)) }
    }
}
