/*
 * Places ApprovalChips in a FlowRow with 8 dp gaps both across and down, so chips wrap onto new
 * lines when space runs out. pkg, id and eid pass through unchanged.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

class ApprovalFlowCell(
    private val pkg: String,
    private val id: String,
    private val eid: String,
) {
    @Composable
    fun ColumnScope.Content() {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // run makes the ApprovalChips instance the receiver, so its FlowRowScope extension
            // Content can be called inside the FlowRow lambda.
            ApprovalChips(pkg = pkg, id = id, eid = eid).run {
                Content()
            }
        }
    }
}
