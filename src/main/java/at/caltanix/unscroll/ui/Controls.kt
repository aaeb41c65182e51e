/*
 * Provides iOS-style Compose building blocks coloured by Ios.colors and typed by IosType: a
 * scrolling page, grouped cards, rows, toggles, menus, segmented pickers, dialogs, text fields,
 * buttons and small labels. IosRow and ToggleRow both delegate to the private Line, which measures
 * title, value and subtitle itself so that a long title shrinks the value first. Separator and
 * Chevron are the shared drawing helpers. Rows and cells are made to sit inside an IosGroup card
 * and draw their own bottom separator unless marked last, and NumberAlert builds on IosAlert and
 * IosTextField.
 */
package at.caltanix.unscroll.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Scrollende Seite: Zurück-Knopf (wenn [onBack]), großer Titel, Untertitel und darunter [content].
 * [pending] zeigt oben rechts "wird übertragen". Bleibt unter der Statusleiste.
 */
@Composable
fun IosPage(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    back: String? = null,
    pending: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = Ios.colors
    // The status-bar padding sits outside verticalScroll, so content scrolls beneath a fixed top
    // inset while the page colour still fills behind the status bar; the header row scrolls with
    // the content.
    Column(
        Modifier.fillMaxSize().background(c.page).statusBarsPadding().verticalScroll(rememberScrollState()),
    ) {
        // The header row keeps at least 44dp even without a back button or pending note, so titles
        // start at the same height on every page.
        Row(Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) {
                // Clip comes before clickable so the press ripple follows the rounded 8dp corners;
                // the inner padding enlarges the touch area around chevron and label.
                Row(
                    Modifier.clip(RoundedCornerShape(8.dp)).clickable(role = Role.Button, onClick = onBack)
                        .padding(horizontal = 8.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Chevron(c.accent, back = true)
                    Spacer(Modifier.width(6.dp))
                    // Falls back to "Zurück" when no back label is given; a long label stays on
                    // one line and ends in an ellipsis.
                    Text(back ?: "Zurück", color = c.accent, style = IosType.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The weighted spacer pushes the pending note to the right edge whether or not a back
            // button is shown.
            Spacer(Modifier.weight(1f))
            if (pending) {
                Text("wird übertragen", Modifier.padding(horizontal = 8.dp), color = c.secondaryLabel, style = IosType.footnote)
            }
        }
        Text(title, Modifier.padding(horizontal = 16.dp), color = c.label, style = IosType.largeTitle)
        if (subtitle != null) {
            Text(subtitle, Modifier.padding(horizontal = 16.dp), color = c.secondaryLabel, style = IosType.subhead)
        }
        Spacer(Modifier.height(4.dp))
        content()
        // The closing spacer adds the navigation-bar inset plus 32dp, so the end of the content
        // can scroll clear of the system bar.
        Spacer(Modifier.navigationBarsPadding().height(32.dp))
    }
}

/** Abschnitt: Titel, weiße Karte mit [content], Fußtext. */
@Composable
fun IosGroup(title: String? = null, footer: String? = null, content: @Composable ColumnScope.() -> Unit) {
    val c = Ios.colors
    // Every group starts 20dp below the previous element; title and footer are indented 32dp, 16dp
    // further than the card, so they line up with the 16dp-padded text inside it.
    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        if (title != null) {
            Text(title, Modifier.padding(start = 32.dp, end = 32.dp, bottom = 6.dp), color = c.secondaryLabel, style = IosType.footnote)
        }
        // Padding comes before clip and background, so the card is inset 16dp from the screen
        // edges and has rounded 10dp corners.
        Column(
            Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.card),
            content = content,
        )
        if (footer != null) {
            Text(footer, Modifier.padding(start = 32.dp, end = 32.dp, top = 6.dp), color = c.secondaryLabel, style = IosType.footnote)
        }
    }
}

/**
 * Zeile einer Gruppe: Kachel, Titel (+[badge]), Untertitel, rechts [value], [trailing] und Pfeil.
 * Antippbar nur mit [onClick]; der Pfeil erscheint nur bei antippbaren Zeilen, außer [chevron] ist false.
 * [tint] färbt den Titel, außer [tintLabel] ist false. Trennlinie unten, außer [last].
 */
@Composable
fun IosRow(
    title: String,
    value: String? = null,
    subtitle: String? = null,
    tile: Tile? = null,
    last: Boolean = false,
    chevron: Boolean = true,
    tint: Color? = null,
    tintLabel: Boolean = true,
    multiline: Boolean = false,
    badge: (@Composable RowScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // The chevron shows only when the row is clickable, so chevron = true on a row without onClick
    // draws nothing. The tint colours the title only while tintLabel is true; with tintLabel false
    // or no tint the title uses the label colour, and Line receives no other use of tint.
    Line(
        if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        title, value, subtitle, tile, last, chevron && onClick != null,
        if (tint != null && tintLabel) tint else Ios.colors.label, multiline, badge, trailing,
    )
}

/** Freie Zelle einer Gruppe; [pad] gibt den üblichen Innenabstand. */
@Composable
fun ColumnScope.IosCell(last: Boolean = false, pad: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // With pad false the content gets no inner padding and fills the cell to its edges.
    Column(
        Modifier.fillMaxWidth().then(if (pad) Modifier.padding(horizontal = 16.dp, vertical = 12.dp) else Modifier),
        content = content,
    )
    // The separator is inset 16dp from the start, matching the padded content.
    if (!last) Separator(Modifier.padding(start = 16.dp))
}

/** Zeile mit Schalter; ein Tipp auf die ganze Zeile schaltet um. */
@Composable
fun ColumnScope.ToggleRow(
    title: String,
    checked: Boolean,
    tile: Tile,
    sub: String? = null,
    last: Boolean = false,
    onChange: (Boolean) -> Unit,
) {
    // toggleable on the whole row handles taps; the Switch gets a null callback, so it only shows
    // the state and each tap is handled once. Title and subtitle may wrap here, and no chevron is
    // drawn.
    Line(
        Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange),
        title, null, sub, tile, last, false, Ios.colors.label, true, null,
    ) {
        Switch(
            checked, null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Tint.green,
                checkedBorderColor = Color.Transparent,
            ),
        )
    }
}

/** Zeile mit Auswahlmenü; zeigt die Beschriftung des gewählten Werts. */
@Composable
fun ColumnScope.MenuRow(
    title: String,
    options: List<Pair<String, Int?>>,
    value: Int?,
    tile: Tile,
    last: Boolean = false,
    onPick: (Int?) -> Unit,
) {
    val c = Ios.colors
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        // Shows the label of the option whose value equals value; if none matches, a non-null
        // value is formatted by minutes, and a null value with no matching option shows no value
        // at all.
        IosRow(
            title, options.firstOrNull { it.second == value }?.first ?: value?.let { minutes(it) },
            tile = tile, last = last, onClick = { open = true },
        )
        // The menu is anchored to this Column, so it opens at the row; both an outside tap and a
        // pick close it, and a pick closes it before onPick runs.
        DropdownMenu(open, { open = false }) {
            options.forEach { (label, v) ->
                DropdownMenuItem(
                    text = { Text(label, color = if (v == value) c.accent else c.label, style = IosType.body) },
                    onClick = { open = false; onPick(v) },
                )
            }
        }
    }
}

/** Segmente aus Beschriftung und Wert; ein Tipp gibt den Wert weiter. */
@Composable
fun <T> SlimPicker(options: List<Pair<String, T>>, selected: T, onSelect: (T) -> Unit) {
    // If selected is not among the options, indexOfFirst gives -1 and no segment is highlighted; a
    // tap maps the index back to that option's value.
    IosSegmented(options.map { it.first }, options.indexOfFirst { it.second == selected }) { onSelect(options[it].second) }
}

/** Segment-Umschalter; [onSelect] bekommt den Index. */
@Composable
fun IosSegmented(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val c = Ios.colors
    // selectableGroup together with selectable and Role.Tab lets accessibility services treat the
    // segments as one set of tabs.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(c.tertiaryFill).padding(2.dp).selectableGroup(),
    ) {
        // Each segment gets weight 1f, so all share the width equally; the selected one gets the
        // card background and semibold text.
        options.forEachIndexed { i, label ->
            val sel = i == selected
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(7.dp))
                    .background(if (sel) c.card else Color.Transparent)
                    .selectable(sel, role = Role.Tab) { onSelect(i) }
                    .padding(vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label, color = c.label, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = IosType.subhead.copy(fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal),
                )
            }
        }
    }
}

/** Dialog mit "Abbrechen" und [confirm]; [content] steht unter der Nachricht. */
@Composable
fun IosAlert(
    title: String,
    message: String? = null,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val c = Ios.colors
    // An outside tap and "Abbrechen" both call onDismiss, while the confirm button only calls
    // onConfirm, so the caller decides whether the dialog closes after confirming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onConfirm) { Text(confirm, color = c.accent, style = IosType.body.copy(fontWeight = FontWeight.SemiBold)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text("Abbrechen", color = c.accent, style = IosType.body) }
        },
        title = { Text(title, color = c.label, style = IosType.body.copy(fontWeight = FontWeight.SemiBold)) },
        text = if (message == null && content == null) null else {
            {
                // The text slot is null when neither message nor content is given, leaving only
                // title and buttons; the 12dp gap appears only when both are present.
                Column(Modifier.fillMaxWidth()) {
                    if (message != null) Text(message, color = c.label, style = IosType.footnote)
                    if (content != null) {
                        if (message != null) Spacer(Modifier.height(12.dp))
                        content()
                    }
                }
            }
        },
        containerColor = c.card,
    )
}

/** Dialog für eine Zahl; leer oder 0 bestätigt nichts und schließt nur. */
@Composable
fun NumberAlert(title: String, caption: String, initial: Int?, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // initial is read only on first composition; a later change of initial is not picked up while
    // the dialog stays shown.
    var text by remember { mutableStateOf(initial?.toString() ?: "") }
    // Shared by OK and the keyboard's Done: "" or "0" gives 0 and dismisses, "15" confirms 15, and
    // a number too large for Int makes toIntOrNull return null, so it too only dismisses.
    val done = {
        val n = text.toIntOrNull() ?: 0
        if (n > 0) onConfirm(n) else onDismiss()
    }
    IosAlert(title, confirm = "OK", onConfirm = done, onDismiss = onDismiss) {
        // Every non-digit is filtered out, so a pasted "1a5" becomes "15" and a minus sign can
        // never be entered.
        IosTextField(text, { v -> text = v.filter(Char::isDigit) }, caption, KeyboardType.Number, onDone = done)
    }
}

/** Eingabefeld mit Platzhalter; [secure] verbirgt die Zeichen, [onDone] läuft bei "Fertig" der Tastatur. */
@Composable
fun IosTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secure: Boolean = false,
    onDone: (() -> Unit)? = null,
) {
    val c = Ios.colors
    // The action key is always Done; without onDone it keeps the default keyboard actions.
    BasicTextField(
        value,
        onValueChange,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.tertiaryFill)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        textStyle = IosType.body.copy(color = c.label),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = if (onDone != null) KeyboardActions(onDone = { onDone() }) else KeyboardActions.Default,
        singleLine = true,
        visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
        cursorBrush = SolidColor(c.accent),
        decorationBox = { field ->
            Box {
                // The placeholder is drawn behind the field in the same Box and only while the
                // value is empty.
                if (value.isEmpty()) Text(placeholder, color = c.secondaryLabel, style = IosType.body, maxLines = 1)
                field()
            }
        },
    )
}

/** Breiter Knopf; [filled] in Akzentfarbe, sonst weiß mit Akzentschrift. */
@Composable
fun IosButton(text: String, modifier: Modifier, filled: Boolean, onClick: () -> Unit) {
    val c = Ios.colors
    // The caller's modifier comes first, so a fillMaxWidth there spans the screen and the 16dp
    // margin is taken inside it; clip before clickable keeps the ripple in the rounded shape.
    Box(
        modifier.padding(horizontal = 16.dp).clip(RoundedCornerShape(12.dp))
            .background(if (filled) c.accent else c.card)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (filled) Color.White else c.accent, style = IosType.body.copy(fontWeight = FontWeight.SemiBold))
    }
}

/** Kleiner Knopf in Kapselform, z. B. "+15 min". */
@Composable
fun IosChipButton(label: String, onClick: () -> Unit) {
    val c = Ios.colors
    // RoundedCornerShape(50) means 50 percent, which rounds the short sides fully into a capsule.
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(c.accent.copy(alpha = 0.12f))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(label, color = c.accent, style = IosType.subhead.copy(fontWeight = FontWeight.Medium), maxLines = 1)
    }
}

/** Kleines farbiges Etikett. */
@Composable
fun Pill(text: String, color: Color = Ios.colors.red) {
    // The background is the same colour at 14 percent alpha behind text in the full colour.
    Text(
        text,
        Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = 0.14f)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = color, maxLines = 1,
        style = IosType.caption.copy(fontWeight = FontWeight.SemiBold),
    )
}

/** Kennzahl: Überschrift, großer Wert, Zusatzzeile. */
@Composable
fun StatBlock(title: String, value: String, sub: String) {
    val c = Ios.colors
    Column {
        Text(title, color = c.secondaryLabel, style = IosType.footnote)
        // A fixed 28sp bold style instead of one from IosType, so the value stands out above title
        // and sub line.
        Text(value, color = c.label, style = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold))
        Text(sub, color = c.secondaryLabel, style = IosType.footnote)
    }
}

/** Dünner Balken, zu [fraction] gefüllt. */
@Composable
fun ProgressLine(fraction: Float, modifier: Modifier) {
    val c = Ios.colors
    Box(modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(c.tertiaryFill)) {
        // The fraction is clamped, so 1.4 draws a full bar and -0.2 an empty one.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().background(c.accentFill))
    }
}

/** Gemeinsames Layout von [IosRow] und [ToggleRow]. */
@Composable
private fun Line(
    modifier: Modifier,
    title: String,
    value: String?,
    subtitle: String?,
    tile: Tile?,
    last: Boolean,
    chevron: Boolean,
    titleColor: Color,
    multiline: Boolean,
    badge: (@Composable RowScope.() -> Unit)?,
    trailing: (@Composable RowScope.() -> Unit)?,
) {
    val c = Ios.colors
    // multiline lifts the line limit for title and subtitle only; the value always stays on one
    // line.
    val lines = if (multiline) Int.MAX_VALUE else 1
    Row(modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        if (tile != null) {
            TileIcon(tile)
            Spacer(Modifier.width(12.dp))
        }
        // The separator lives in this column, so it starts after the tile and leaves the tile area
        // without a line.
        Column(Modifier.weight(1f)) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(top = 8.dp, bottom = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The value is cut before the title, down to a quarter of the row or its own width;
                // the subtitle stands under the title in the room that the value leaves.
                Layout({
                    // parts[0] is this title row with its optional badge.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(title, color = titleColor, style = IosType.body, maxLines = lines, overflow = TextOverflow.Ellipsis)
                        if (badge != null) {
                            Spacer(Modifier.width(6.dp))
                            badge()
                        }
                    }
                    // A zero-width Spacer stands in when there is no value, so parts[1] always
                    // exists and parts[2] can only be the subtitle.
                    if (value != null) {
                        Text(
                            value, Modifier.padding(start = 8.dp), color = c.secondaryLabel, style = IosType.body,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    } else Spacer(Modifier)
                    if (subtitle != null) {
                        Text(subtitle, color = c.secondaryLabel, style = IosType.footnote, maxLines = lines, overflow = TextOverflow.Ellipsis)
                    }
                }, Modifier.weight(1f)) { parts, cs ->
                    val w = cs.maxWidth
                    // room caps the value's width: with w = 400, a title 340 wide gives max(100,
                    // 60) = 100 and a title 200 wide gives 200. The value is measured at the
                    // smaller of its own width and room, so a 150-wide value is cut to 100 in the
                    // first case and kept whole in the second.
                    val room = maxOf(w / 4, w - parts[0].maxIntrinsicWidth(cs.maxHeight))
                    // Only maxWidth is set, so minWidth is 0 and the height is unbounded.
                    val v = parts[1].measure(Constraints(maxWidth = minOf(parts[1].maxIntrinsicWidth(cs.maxHeight), room)))
                    // Title and subtitle share the width the value left, e.g. 400 − 100 = 300.
                    val left = Constraints(maxWidth = w - v.width)
                    val t = parts[0].measure(left)
                    val s = parts.getOrNull(2)?.measure(left)
                    // Title and subtitle stack as one block; the row height is the taller of that
                    // block and the value, and each is centred vertically on its own.
                    val text = t.height + (s?.height ?: 0)
                    val h = maxOf(text, v.height)
                    layout(w, h) {
                        t.place(0, (h - text) / 2)
                        s?.place(0, (h - text) / 2 + t.height)
                        // The value is right-aligned at w minus its measured width.
                        v.place(w - v.width, (h - v.height) / 2)
                    }
                }
                // Trailing content and chevron sit outside the measured Layout, after its weighted
                // share of the row.
                if (trailing != null) {
                    Spacer(Modifier.width(8.dp))
                    trailing()
                }
                if (chevron) {
                    Spacer(Modifier.width(10.dp))
                    Chevron(c.secondaryLabel.copy(alpha = 0.45f), back = false)
                }
            }
            // Left out for the last row of a group so the card's rounded bottom has no line.
            if (!last) Separator(Modifier)
        }
    }
}

/**
 * Draws a 0.5dp hairline across the full given width; the caller's modifier sets any start inset.
 */
@Composable
private fun Separator(modifier: Modifier) {
    Box(modifier.fillMaxWidth().height(0.5.dp).background(Ios.colors.separator))
}

/** Pfeil nach rechts, oder nach links für [back]. */
@Composable
private fun Chevron(color: Color, back: Boolean) {
    Canvas(Modifier.size(8.dp, 14.dp)) {
        // tip is the x of the point and open the opposite x: for back, tip is 0 and open the full
        // 8dp width, so the arrow points left.
        val tip = if (back) 0f else size.width
        val open = size.width - tip
        val w = 2.dp.toPx()
        // Two strokes run from the open top corner to the tip at half height and on to the open
        // bottom corner, each 2dp wide with round caps.
        drawLine(color, Offset(open, 0f), Offset(tip, size.height / 2), w, StrokeCap.Round)
        drawLine(color, Offset(tip, size.height / 2), Offset(open, size.height), w, StrokeCap.Round)
    }
}
