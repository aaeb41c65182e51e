/*
 * Renders the parent's reply chips for one child request. Each approving chip first sends a
 * command to device id and then answers request eid with true. "Nein" denies pkg and answers
 * false.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import at.caltanix.unscroll.ui.IosChipButton

class ApprovalChips(
    private val pkg: String,
    private val id: String,
    private val eid: String,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Without a package there is nothing to grant time for;
        // approving ends the pause instead.
        val actions = if (pkg.isEmpty()) listOf("Auszeit beenden" to null)
        else listOf("+15 min" to 15, "+30 min" to 30)
        // With a package name, the chips pass 15 or 30 as minutes to grant. With an empty pkg, add
        // is null and the chip sends endPause instead.
        actions.forEach { (label, add) ->
            IosChipButton(label) {
                if (add == null) Remote.send(id, "endPause") else Remote.send(id, "grant", pkg, add)
                Remote.answer(eid, true)
            }
        }
        IosChipButton("Nein") { Remote.send(id, "deny", pkg); Remote.answer(eid, false) }
    }
}
