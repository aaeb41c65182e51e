/*
 * Shows a pairing code under a label, then how long it stays valid when an expiry is known.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.IosColors
import at.caltanix.unscroll.ui.IosType
import at.caltanix.unscroll.ui.fmtMinutes

/** A pairing code in groups of three plus its remaining validity; [kind] "parent" labels it for the partner. */
@Composable
internal fun ColumnScope.PairCodeContent(kind: String, c: IosColors, now: Long, code: String, expires: Long) {
  // Any kind other than "parent" gets the child-phone label.
  Text(
      if (kind == "parent") "CODE F\u00dcR DEN PARTNER" else "CODE F\u00dcRS KINDERHANDY",
      color = c.secondaryLabel,
      style = IosType.footnote,
  )
  // An empty code shows an ellipsis; otherwise it is split into threes, so "123456" becomes "123
  // 456" and "1234567" becomes "123 456 7".
  Text(
      text = code.ifEmpty { "\u2026" }.chunked(3).joinToString(" "),
      color = c.label,
      style = IosType.timer,
  )
  // An expiry of zero or less hides the validity line.
  if (expires > 0L) {
    // A past expiry clamps to zero instead of going negative.
    val left = (expires - now).coerceAtLeast(0L)
    Text("Noch ${fmtMinutes(left)} g\u00fcltig", color = c.secondaryLabel, style = IosType.subhead)
  }
}
