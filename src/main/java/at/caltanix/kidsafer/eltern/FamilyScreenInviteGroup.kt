/*
 * Renders two rows that toggle the invite and join flags owned by the caller. Each click flips its
 * own flag and clears the other, so at most one of the two forms is open after any click here.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

// Gruppe: Partner einladen / einer Familie beitreten; es ist immer höchstens einer der beiden Flows offen.
@Composable
fun ColumnScope.FamilyScreenInviteGroup(inviteState: MutableState<Boolean>, joinState: MutableState<Boolean>) {
    IosGroup {
        IosRow("Partner einladen", tile = Tile(Glyph.users, Tint.teal), subtitle = "Zeigt einen Code für die zweite Eltern-App",
            onClick = { inviteState.value = !inviteState.value; joinState.value = false })
        IosRow("Einer Familie beitreten", tile = Tile(Glyph.key, Tint.gray), subtitle = "Code vom Partner eingeben", last = true,
            onClick = { joinState.value = !joinState.value; inviteState.value = false })
    }
}
