/*
 * Builds the Compose editors for an app's rule, the device pause, the bedtime window and the
 * profile switches. Each editor gets the current immutable value, keeps only its dialog state in
 * remember, and reports every change as a whole new copy through onSave. Times are minutes of the
 * day. TimeDialog converts them to and from the picker's hour and minute. RuleEditor chains two
 * TimeDialogs to build a window, and BedtimeEditor reuses one for either end.
 */
package at.caltanix.unscroll.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import at.caltanix.unscroll.engine.AppRule
import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.DevicePause
import at.caltanix.unscroll.engine.Level
import at.caltanix.unscroll.engine.Shorts
import at.caltanix.unscroll.engine.Window

/** Zeitwähler im Dialog; [onDone] bekommt die gewählte Uhrzeit als Minute des Tages. */
@Composable
fun TimeDialog(title: String, endMin: Int, onDismiss: () -> Unit, onDone: (Int) -> Unit) {
    val c = Ios.colors
    // The picker starts from the given minute of the day, so 990 opens at hour 16, minute 30, and
    // true selects the 24-hour clock.
    val st = rememberTimePickerState(endMin / 60, endMin % 60, true)
    // Confirming turns the picked time back into a minute of the day, so 7:05 gives 425.
    // Dismissing never calls onDone.
    IosAlert(title, confirm = "Übernehmen", onConfirm = { onDone(st.hour * 60 + st.minute) }, onDismiss = onDismiss) {
        TimeInput(
            st,
            Modifier.align(Alignment.CenterHorizontally),
            TimePickerDefaults.colors(
                timeSelectorSelectedContainerColor = c.accent.copy(alpha = 0.18f),
                timeSelectorUnselectedContainerColor = c.tertiaryFill,
                timeSelectorSelectedContentColor = c.label,
                timeSelectorUnselectedContentColor = c.label,
            ),
        )
    }
}

/** Editor für die Regeln einer App; Änderungen gehen als ganze neue Rule an [onSave]. */
@Composable
fun ColumnScope.RuleEditor(r: AppRule, label: String, onSave: (AppRule) -> Unit) {
    val colors = Ios.colors
    // Neues Zeitfenster in zwei Schritten: erst wann es erlaubt ist, dann bis
    // wann. fromMin hält den gewählten Beginn, addWindow zeigt den ersten Schritt.
    val fromMin = remember { mutableStateOf<Int?>(null) }
    val addWindow = remember { mutableStateOf(false) }
    // Jede Einzeländerung macht die Regel zu einer eigenen (Level.CUSTOM).
    fun set(next: AppRule) = onSave(next.copy(level = Level.CUSTOM))
    IosGroup("Schutz", ruleSentence(r)) {
        // Picking a level saves it as chosen and keeps every other field. set below always forces
        // CUSTOM, so this picker is the only place that stores a level other than CUSTOM.
        IosCell(true) { SlimPicker(LEVEL_OPTIONS, r.level, { v -> onSave(r.copy(level = v)) }) }
    }

    // With FREE only the level picker is shown. The time, short video, smart and window values
    // stay in r but cannot be edited.
    if (r.level != Level.FREE) {
        IosGroup("Zeit", "Nach einer Pause ist $label so lange gesperrt, wie bei \"Pause danach\" eingestellt.") {
            // The appended pair adds a choice that stores null in dailyMin, next to the listed
            // minute values.
            MenuRow("Tageslimit", mins(15, 30, 45, 60, 90, 120) + ("Unbegrenzt" to null),
                r.dailyMin, Tile(Glyph.timer, Tint.indigo)) { v -> set(r.copy(dailyMin = v)) }
            MenuRow("Am Stück", mins(5, 10, 15, 20, 30, 45, 60) + ("Aus" to null),
                r.sessionMin, Tile(Glyph.hourglass, Tint.indigo)) { v -> set(r.copy(sessionMin = v)) }
            // This list has no null choice, and a null from the menu is ignored, so pauseMin
            // always keeps an Int.
            MenuRow("Pause danach", mins(5, 10, 15, 20, 30),
                r.pauseMin, Tile(Glyph.coffee, Tint.teal)) { v -> v?.let { set(r.copy(pauseMin = it)) } }
            MenuRow("Farben dämpfen", listOf("Aus" to null) + mins(5, 10, 15, 20),
                r.grayAfterMin, Tile(Glyph.sun, Tint.gray), last = true) { v -> set(r.copy(grayAfterMin = v)) }
        }
        // Kurzvideo-Modus: erlauben, bremsen oder blockieren.
        IosGroup("Kurzvideos",
            when (r.shorts) {
                Shorts.ALLOWED -> "Kurzvideos laufen normal."
                Shorts.BRAKED -> "Nach jedem Wischen bei Kurzvideos muss kurz gewartet werden."
                Shorts.BLOCKED -> "Kurzvideos werden sofort verlassen. Der Rest der App bleibt."
            }) {
            // Saves the new shorts mode together with Level.CUSTOM directly, which has the same
            // effect as calling set.
            IosCell(true) { SlimPicker(SHORTS_OPTIONS, r.shorts, { v -> onSave(r.copy(level = Level.CUSTOM, shorts = v)) }) }
        }

        IosGroup(
            footer = "Wird sehr schnell gewischt oder $label ständig neu geöffnet, dämpft Kidsafy die Farben, bremst das Wischen und startet die Pause früher.",
        ) {
            ToggleRow(
                "Intelligenter Schutz", r.smart, Tile(Glyph.gauge, Tint.green), last = true,
            ) { request -> set(r.copy(smart = request)) }
        }

        IosGroup(
            "Erlaubte Zeit",
            if (r.windows.isEmpty()) "$label ist den ganzen Tag erlaubt." else null,
        ) {
            // Die vorhandenen Zeitfenster als Zeilen; ein Tipp löscht sie.
            for (window in r.windows) {
                // Tapping a row saves the windows without an element equal to this window.
                IosRow(
                    "${fmtMinuteOfDay(window.start)}–${fmtMinuteOfDay(window.end)}",
                    onClick = { set(r.copy(windows = r.windows - window)) },
                )
            }
            // Starts only the first dialog step; the second step opens once a start minute exists.
            IosRow(
                if (r.windows.isEmpty()) "Erlaubten Zeitraum hinzufügen" else "Weiteren Zeitraum hinzufügen",
                last = true,
                tint = colors.accent,
                onClick = { addWindow.value = true },
            )
        }
    }

    if (addWindow.value) {
        // The start dialog suggests 16:00 (960). Confirming stores the start and closes this step,
        // and the next composition opens the end dialog.
        TimeDialog("Erlaubt ab", endMin = 16 * 60,
            onDismiss = { addWindow.value = false },
            onDone = { v -> fromMin.value = v; addWindow.value = false })
    }
    fromMin.value?.let { start ->
        // Vorschlag für das Ende: zwei Stunden nach dem Beginn.
        val end = (start + 120) % 1440
        // Confirming appends a Window with the picked end as given, so an end before the start, as
        // in 22:00–06:00, is stored without a check. Dismissing drops the chosen start.
        TimeDialog("Erlaubt bis", endMin = end,
            onDismiss = { fromMin.value = null },
            onDone = { to -> set(r.copy(windows = r.windows + Window(start = start, end = to))); fromMin.value = null })
    }
}

/**
 * Editor for the device-wide pause. Unlike RuleEditor, changes carry no level and are forwarded
 * unchanged.
 */
@Composable
fun ColumnScope.DevicePauseEditor(d: DevicePause, onSave: (DevicePause) -> Unit) {
    fun set(next: DevicePause) = onSave(next)
    IosGroup(
        footer = "Nach ${minutes(d.useMin)} am Stück macht das Handy ${minutes(d.lockMin)} Auszeit. " +
            "Telefon und Notruf bleiben erreichbar.",
    ) {
        ToggleRow("Auszeit", d.enabled, Tile(Glyph.hourglass, Tint.indigo), last = true) { request -> set(d.copy(enabled = request)) }
    }
    // The three duration menus and the escalation switch are only shown while the pause is
    // enabled.
    if (d.enabled) {
        IosGroup(
            footer = "Erst wenn der Bildschirm ${minutes(d.resetOffMin)} aus ist, beginnt die Zählung neu. Kurz ausschalten zählt nicht.",
        ) {
            // None of these menus offers a null choice, and a null is ignored, so useMin, lockMin
            // and resetOffMin always stay Ints.
            MenuRow(
                "Nutzung am Stück", mins(5, 10, 15, 20, 30, 45, 60), d.useMin,
                Tile(Glyph.smartphone, Tint.blue),
            ) { next -> next?.let { set(d.copy(useMin = it)) } }
            MenuRow(
                "Auszeit dauert", mins(5, 10, 15, 20, 30, 60), d.lockMin,
                Tile(Glyph.timer, Tint.indigo),
            ) { next -> next?.let { set(d.copy(lockMin = it)) } }
            MenuRow(
                "Neu zählen nach", mins(1, 2, 5, 10), d.resetOffMin,
                Tile(Glyph.rotateCcw, Tint.gray), last = true,
            ) { next -> next?.let { set(d.copy(resetOffMin = it)) } }
        }
        IosGroup(footer = "Jede weitere Auszeit am selben Tag dauert länger, bis zum Doppelten.") {
            ToggleRow("Steigende Auszeit", d.escalate, Tile(Glyph.trendingUp, Tint.orange), last = true) { request -> set(d.copy(escalate = request)) }
        }
    }
}

/** Editor für die Schlafenszeit; `null` heißt ausgeschaltet. */
@Composable
fun ColumnScope.BedtimeEditor(b: Window?, onSave: (Window?) -> Unit) {
    // Welcher Zeitpunkt gerade im Picker bearbeitet wird ("start"/"end"/null).
    val editing = remember { mutableStateOf<String?>(null) }
    // The fallback 21:00–07:00 (1260 to 420) crosses midnight. It feeds the footer while bedtime
    // is off and is the window saved when the switch is turned on.
    val w = b ?: Window(start = 21 * 60, end = 7 * 60)   // Default-Vorschlag beim Einschalten
    IosGroup(footer = "Von ${fmtMinuteOfDay(w.start)} bis ${fmtMinuteOfDay(w.end)} gehen nur Apps, die immer erreichbar sind.") {
        ToggleRow("Schlafenszeit", b != null, Tile(Glyph.moon, Tint.indigo), last = true) { on ->
            onSave(if (on) w else null)
        }
    }
    // The start and end rows exist only while a bedtime window is set.
    if (b != null) {
        IosGroup {
            IosRow("Beginn", fmtMinuteOfDay(b.start), tile = Tile(Glyph.moon, Tint.indigo),
                onClick = { editing.value = "start" })
            IosRow("Ende", fmtMinuteOfDay(b.end), tile = Tile(Glyph.sun, Tint.orange),
                last = true, onClick = { editing.value = "end" })
        }
    }
    editing.value?.let { which ->
        val title = if (which == "start") "Beginn" else "Ende"
        val initial = if (which == "start") w.start else w.end
        // Confirming saves w with only the edited end replaced. The rows that open this dialog
        // appear only while b is set, so w is then b.
        TimeDialog(title = title, endMin = initial,
            onDismiss = { editing.value = null },
            onDone = { v -> onSave(if (which == "start") w.copy(start = v) else w.copy(end = v)); editing.value = null })
    }
}

/** Profilwahl und die Funktionsschalter des gewählten Profils. */
@Composable
fun ColumnScope.ProfileEditor(cfg: Config, onSave: (Config) -> Unit) {
    val colors = Ios.colors
    IosGroup(footer = cfg.profile.blurb) {
        // Switching the profile changes only the profile. The per-profile switches in features
        // stay untouched.
        IosCell(true) { SlimPicker(PROFILES, cfg.profile, { v -> onSave(cfg.copy(profile = v)) }) }
    }
    IosGroup("Funktionen: ${cfg.profile.label}", "Jedes Profil merkt sich seine eigenen Schalter.") {
        // Each switch adds or removes its feature in cfg.active and saves the result under the
        // current profile, replacing that profile's entry in features. The row at lastIndex is
        // marked as last.
        FEATURES.forEachIndexed { i, info ->
            ToggleRow(info.title, cfg.on(info.f), info.tile, info.sub, last = i == FEATURES.lastIndex) { next ->
                onSave(cfg.copy(features = cfg.features + (cfg.profile to (if (next) cfg.active + info.f else cfg.active - info.f))))
            }
        }
    }
    // The reset row appears only when the current profile has its own entry. Tapping it removes
    // that entry and leaves the other profiles' entries as they are.
    if (cfg.features.containsKey(cfg.profile)) {
        IosGroup {
            IosRow("Grundwerte wiederherstellen", last = true, tint = colors.accent, tintLabel = false, onClick = { onSave(cfg.copy(features = cfg.features - cfg.profile)) })
        }
    }
}
