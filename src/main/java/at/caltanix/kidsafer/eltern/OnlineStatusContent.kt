/*
 * Shows a stat block with today's screen time from dev.screenToday and a status line chosen from
 * the online flag.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.StatBlock
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.fmtMinutes

class OnlineStatusContent(
    private val dev: Dev,
    private val online: Boolean,
) {
    @Composable
    fun ColumnScope.Content() {
        StatBlock(
            "Heute am Handy",
            fmtMinutes(dev.screenToday),
            when {
                // Online with a null fgLabel reads "Bildschirm aus". Offline with seen 0 reads
                // "Zuletzt online nie".
                online -> dev.fgLabel?.let { "Gerade offen: $it" } ?: "Bildschirm aus"
                else -> "Zuletzt online " + if (dev.seen > 0) fmtClock(dev.seen) else "nie"
            })
    }
}
