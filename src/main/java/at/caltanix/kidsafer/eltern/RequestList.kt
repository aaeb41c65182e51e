/*
 * Lists the requests, each as a bell row showing its text and formatted time. Below each row is a
 * cell of approval chips bound to that request's key eid, its pkg and device id.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.fmtClock
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str
import kotlinx.serialization.json.JsonObject

class RequestList(
    private val requests: List<Pair<String, JsonObject>>,
    private val id: String,
) {
    @Composable
    fun ColumnScope.Content() {
        requests.forEachIndexed { index, (eid, rq) ->
            val pkg = str(rq, "pkg")
            IosRow(
                str(rq, "text"),
                tile = Tile(Glyph.bell, Tint.indigo), chevron = false,
                subtitle = fmtClock(long_(rq, "at")),
            )
            // Only the last request passes true. With three requests, indices 0 and 1 pass false
            // and index 2 passes true.
            IosCell(index == requests.lastIndex) {
                ApprovalFlowCell(pkg = pkg, id = id, eid = eid).run {
                    Content()
                }
            }
        }
    }
}
