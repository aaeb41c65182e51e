/*
 * Renders one device's usage history as a page with a summary block, a bar chart of screen time
 * per recorded day, a per-app breakdown for one selected day, and an all-time total. Device data
 * and the day list are loaded by id. Each day is keyed by its "day" string and sorted ascending.
 * Tapping a bar sets picked, which drives both the bar highlight and the detail group; with
 * nothing picked, the detail shows the last day.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.IosType
import at.caltanix.unscroll.ui.ProgressLine
import at.caltanix.unscroll.ui.StatBlock
import at.caltanix.unscroll.ui.fmtMinutes
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.longMap
import at.caltanix.unscroll.ui.str
import at.caltanix.unscroll.ui.strMap
import java.text.SimpleDateFormat
import java.util.Locale

/** Nutzungs-Verlauf: Säulendiagramm der Bildschirmzeit je Tag plus Detail für den gewählten Tag. */
@Composable
fun UsageScreen(id: String, onBack: () -> Unit) {
  val ios = Ios.colors
  val d = rememberDevice(id).value
  val daysState = rememberList(id, "days", "day", 7)
  // While the device is not yet available, only an empty titled page is shown and nothing below
  // runs.
  if (d == null) return IosPage("Nutzung", onBack) {}

  // Pairs each raw day object with its "day" key; lexical sorting puts yyyy-MM-dd keys in
  // chronological order.
  val days = daysState.value
    .map { str(it.second, "day") to it.second }
    .sortedBy { it.first }

  var picked by remember { mutableStateOf<String?>(null) }
  // If picked is null or matches no day, the latest day is used; with no days at all selDay is
  // null and the detail group is skipped.
  val selDay = days.firstOrNull { it.first == picked } ?: days.lastOrNull()

  // Remembered so the formatters are built once; fmt parses stored day keys, while dhead and
  // shortDay produce German date labels.
  val fmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT) }
  val dhead = remember { SimpleDateFormat("EEEE, d. MMMM", Locale.GERMAN) }
  val shortDay = remember { SimpleDateFormat("EE", Locale.GERMAN) }

  // The scale never drops below one hour, which also prevents division by zero. Example: if the
  // largest day is 30 minutes, that bar is 96 * 1800000 / 3600000 = 48 dp tall instead of full
  // height.
  val maxScreen = days.maxOfOrNull { long_(it.second, "screen") }?.coerceAtLeast(3_600_000L) ?: 3_600_000L
  // Sums every recorded day, however many there are, not strictly a week.
  val totalWeek = days.sumOf { long_(it.second, "screen") }

  IosPage("Nutzung", onBack, d.name) {
    IosGroup {
      IosCell(true) {
        StatBlock(
          "Heute am Handy", fmtMinutes(d.screenToday),
          "${days.size} Tage aufgezeichnet, zusammen ${fmtMinutes(totalWeek)}"
        )
      }
    }

    if (days.isNotEmpty()) {
      IosGroup("Die letzten Tage", "Tag antippen zeigt die Apps dieses Tages.") {
        IosCell(true) {
          Row(
            Modifier.fillMaxWidth().height(140.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Bottom,
          ) {
            for ((day, o) in days) {
              val screen = long_(o, "screen")
              // Tapping the highlighted bar clears picked, so the detail falls back to the latest
              // day while no bar stays highlighted.
              val sel = picked == day
              Column(
                Modifier
                  .weight(1f)
                  .clip(RoundedCornerShape(8.dp))
                  .clickable(role = Role.Button) { picked = if (sel) null else day },
                horizontalAlignment = Alignment.CenterHorizontally,
              ) {
                // Shortens the duration text to fit a narrow column by turning " min" into an
                // apostrophe and " h " into "h".
                Text(
                  fmtMinutes(screen).replace(" min", "'").replace(" h ", "h"),
                  color = ios.secondaryLabel, maxLines = 1, style = IosType.caption
                )
                Spacer(Modifier.height(4.dp))
                // Säulenhöhe relativ zum Maximum, mindestens 3 dp sichtbar
                Box(
                  Modifier
                    .fillMaxWidth()
                    .height((96f * screen / maxScreen).coerceAtLeast(3f).dp)
                    .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                    .background(if (sel) ios.accentFill else ios.accentFill.copy(alpha = 0.45f))
                )
                Spacer(Modifier.height(6.dp))
                // If the key fails to parse, its last two characters are shown, which is the day
                // of month for yyyy-MM-dd keys.
                Text(
                  runCatching { shortDay.format(fmt.parse(day)!!) }.getOrDefault(day.takeLast(2)),
                  color = ios.label,
                  style = IosType.caption.copy(fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
                )
              }
            }
          }
        }
      }
    }

    if (selDay != null) {
      val o = selDay.second
      // Largest consumers come first.
      val used = longMap(o, "used").entries.sortedByDescending { it.value }
      val labels = strMap(o, "labels")
      // Kept at least 1 so each app's share of the day stays finite when screen time is zero or
      // missing.
      val total = long_(o, "screen").coerceAtLeast(1)
      IosGroup(
        runCatching { dhead.format(fmt.parse(selDay.first)!!) }.getOrDefault(selDay.first),
        if (used.isEmpty()) "An diesem Tag lief keine geregelte App."
        else "Nur Apps mit Regel werden einzeln gezählt. Der Rest ist Bildschirmzeit ohne Regel."
      ) {
        used.forEachIndexed { i, (pkg, ms) ->
          IosCell(i == used.lastIndex) {
            Row(Modifier.fillMaxWidth()) {
              // Prefers the label stored with that day and falls back to the device's own lookup
              // for the package.
              Text(labels[pkg] ?: d.label(pkg), modifier = Modifier.weight(1f), style = IosType.body, color = ios.label)
              Text(fmtMinutes(ms), style = IosType.body, color = ios.secondaryLabel)
            }
            ProgressLine(ms.toFloat() / total, Modifier.padding(top = 8.dp))
          }
        }
      }
    }

    // The all-time group appears only once some total screen time exists.
    if (d.screenTotal > 0) {
      IosGroup("Seit der Einrichtung") {
        IosRow("Gesamt am Handy", fmtMinutes(d.screenTotal), last = true, chevron = false)
      }
    }
  }
}
