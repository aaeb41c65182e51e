/*
 * Parent-side Compose screens for the per-app rules of one child device: a list with today's usage
 * and quick grant and lock actions, an editor for one app's rule, and a picker for adding apps.
 * Each screen reads the device through rememberDevice(id) and shows a placeholder page while it is
 * null. Rule changes are written by copying the reported config and passing it to Remote.save.
 * One-off actions (grant, grantDay, lock, unlock) go through Remote.send keyed by device id and
 * package. Rule edits and additions need the reported config.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import at.caltanix.unscroll.engine.AppRule
import at.caltanix.unscroll.engine.Level
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosAlert
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosChipButton
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.NumberAlert
import at.caltanix.unscroll.ui.Pill
import at.caltanix.unscroll.ui.RuleEditor
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.intOrNull
import at.caltanix.unscroll.ui.levelName
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppsScreen(id: String, onBack: () -> Unit, go: (Screen) -> Unit) {
    val c = Ios.colors
    val now = rememberNow()
    val d by rememberDevice(id)
    // Holds the prompt title and the action to run with the entered minutes; while it is non-null
    // the NumberAlert at the end of this function is shown.
    val ask = remember { mutableStateOf<Pair<String, (Int) -> Unit>?>(null) }
    // Copied into a local because a delegated property cannot be smart-cast after the null check.
    val dev = d

    if (dev == null) {
        IosPage("Apps", onBack) { IosGroup(null, "Das Kinderhandy.") {} }
        return
    }

    val cfg = Remote.config(dev)
    // Sorts case-insensitively by label, falling back to the package name when the label is empty.
    val rules = dev.rules.entries.sortedBy { (str(it.value, "label").ifEmpty { it.key }).lowercase() }

    IosPage(
        "Apps",
        onBack,
        back = dev.name,
        pending = Remote.pending(id),
    ) {
        if (rules.isEmpty()) {
            IosGroup(
                null,
                "Noch keine App mit Regel. Füge eine hinzu, dann gelten Tageslimit, Zeit am Stück und Kurzvideo-Bremse.",
            ) {
                IosRow("App hinzufügen", tile = Tile(Glyph.plus, Tint.indigo), last = true, tint = c.accent) {
                    go(Screen.AddApp(id))
                }
            }
        } else {
            IosGroup("Heute", "Mehr Zeit gilt nur heute. Sperren gilt ab sofort.") {
                rules.forEachIndexed { i, (pkg, json) ->
                    val label = str(json, "label").ifEmpty { pkg }
                    // A package with no usage entry counts as 0. Dividing by 60000 truncates, so
                    // 119999 shows as 1 min.
                    val used = dev.used[pkg] ?: 0L
                    val limit = intOrNull(json, "dailyMin")
                    val lock = long_(json, "lockUntil")
                    val over = long_(json, "overrideUntil")
                    // Null when the device has not reported its config, in which case the row
                    // shows no level text.
                    val rule = cfg?.rules?.get(pkg)
                    // Usage in minutes, with the daily limit if one is set
                    val usage = limit?.let { "${used / 60000L} / $it min" } ?: "${used / 60000L} min"
                    val level = rule?.let { levelName(it.level) }
                    // Lock is checked first, so if both lockUntil and overrideUntil lie in the
                    // future, only the lock pill shows.
                    val pill: (@Composable RowScope.() -> Unit)? = when {
                        lock > now -> { { Pill("Gesperrt bis " + fmtClock(lock)) } }
                        over > now -> { { Pill("Frei bis " + fmtClock(over), color = c.greenText) } }
                        else -> null
                    }
                    IosRow(label, usage, level, chevron = true, trailing = pill) {
                        go(Screen.AppRule(id, pkg))
                    }
                    IosCell(i == rules.lastIndex) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            listOf(15, 30).forEach { m ->
                                IosChipButton("+$m min") { Remote.send(id, "grant", pkg, m) }
                            }
                            IosChipButton("+ Eigene") {
                                // The stored lambda captures this row's pkg, so the alert entered
                                // later grants minutes to this app only.
                                ask.value = "$label: Minuten dazu" to { m -> Remote.send(id, "grant", pkg, m) }
                            }
                            IosChipButton("Heute frei") { Remote.send(id, "grantDay", pkg) }
                            // While a lock or an override is active, only the lift action is
                            // offered. Otherwise the lock actions replace it.
                            if (lock > now || over > now) {
                                IosChipButton("Aufheben") { Remote.send(id, "unlock", pkg) }
                            } else {
                                // Sends a fixed lock of 60 minutes.
                                IosChipButton("1 h sperren") { Remote.send(id, "lock", pkg, 60) }
                                IosChipButton("Sperren…") {
                                    ask.value = "$label: Minuten sperren" to { m -> Remote.send(id, "lock", pkg, m) }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The bottom add row appears only for a non-empty list, because the empty state already
        // shows its own add row.
        if (rules.isNotEmpty()) {
            IosGroup(null, null) {
                IosRow("App hinzufügen", tile = Tile(Glyph.plus, Tint.indigo), last = true, tint = c.accent) {
                    go(Screen.AddApp(id))
                }
            }
        }
    }
    // Confirming runs the stored action with the entered number and then clears the prompt.
    // Dismissing clears it without sending anything.
    ask.value?.let { (label, done) ->
        NumberAlert(label, "Minuten", null, { ask.value = null }) {
            done(it)
            ask.value = null
        }
    }
}

@Composable
fun AppRuleScreen(id: String, pkg: String, onBack: () -> Unit) {
    val c = Ios.colors
    val d by rememberDevice(id)
    val bye = remember { mutableStateOf(false) }
    val dev = d
    if (dev == null) {
        IosPage("App", onBack) { IosGroup(null, "Das Kinderhandy.") {} }
        return
    }

    val cfg = Remote.config(dev)
    val label = dev.label(pkg)
    // Without a reported rule the editor starts from the BALANCED preset. It is saved only once
    // the user edits it.
    val rule = cfg?.rules?.get(pkg) ?: AppRule.preset(pkg, Level.BALANCED)

    IosPage(
        label,
        onBack,
        back = "Apps",
        pending = Remote.pending(id),
    ) {
        if (cfg == null) {
            IosGroup(null, "Das Kinderhandy hat seine Regeln noch nicht gemeldet. Es muss einmal online sein.") { }
        } else {
            // Adding the pair to the map replaces any existing rule for pkg, so a save only
            // changes this app's rule.
            RuleEditor(rule, label) { n -> Remote.save(dev, cfg.copy(rules = cfg.rules + (pkg to n))) }
            IosGroup(null, null) {
                IosRow("Regel entfernen", last = true, tint = c.red, chevron = false) { bye.value = true }
            }
        }
    }

    // Requires cfg as well as the flag, since removal copies cfg.
    if (bye.value && cfg != null) {
        IosAlert(
            "Regel für $label entfernen?",
            "$label ist danach ohne Begrenzung.",
            "Entfernen",
            {
                // The flag is cleared before saving and navigating back, so the alert is not shown
                // again.
                bye.value = false
                // Removing the key from the rules map deletes only this app's rule; the rest of
                // the config is kept.
                Remote.save(dev, cfg.copy(rules = cfg.rules - pkg))
                onBack()
            },
            onDismiss = { bye.value = false },
        )
    }
}

@Composable
fun AddAppScreen(id: String, onBack: () -> Unit, onPick: (String) -> Unit) {
    val d by rememberDevice(id)
    val dev = d
    if (dev == null) {
        IosPage("App hinzufügen", onBack) { IosGroup(null, "Das Kinderhandy.") {} }
        return
    }

    // Null when the device has not reported its config; the filter then treats rules and
    // alwaysAllowed as empty.
    val cfg = Remote.config(dev)
    // Apps that have neither a rule nor are always allowed
    val able = dev.apps.entries
        .filter { (pkg, _) -> pkg !in (cfg?.rules ?: emptyMap()) && pkg !in (cfg?.alwaysAllowed ?: emptySet()) }
        .sortedBy { it.value.lowercase() }

    IosPage(
        "App hinzufügen",
        onBack,
        back = "Apps",
    ) {
        IosGroup(
            null,
            if (able.isEmpty())
                "Das Kinderhandy hat seine App-Liste noch nicht geschickt. Es muss einmal online sein."
            else
                "Neue Apps starten mit der Stufe Mittel: 60 Minuten pro Tag, 20 am Stück, Kurzvideos gebremst.",
        ) {
            able.forEachIndexed { i, (pkg, label) ->
                IosRow(label, tile = Tile(Glyph.appWindow, Tint.gray), last = i == able.lastIndex) {
                    // When no config is reported, nothing is saved but onPick still runs with the
                    // package.
                    if (cfg != null) Remote.save(dev, cfg.copy(rules = cfg.rules + (pkg to AppRule.preset(pkg, Level.BALANCED))))
                    onPick(pkg)
                }
            }
        }
    }
}
