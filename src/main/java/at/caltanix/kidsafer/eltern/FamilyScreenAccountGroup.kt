/*
 * Shows the signed-in email and a red delete-account row in one group. Tapping delete only sets
 * the caller's deleteArmed flag, so the confirmation and deletion happen wherever that state is
 * observed.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint

// Gruppe: angemeldetes Konto + Konto löschen (setzt nur die Rückfrage scharf).
@Composable
fun ColumnScope.FamilyScreenAccountGroup(email: String, deleteArmed: MutableState<Boolean>) {
    IosGroup {
        IosRow(email, subtitle = "Angemeldet", tile = Tile(Glyph.user, Tint.indigo), chevron = false)
        // This only ever sets the flag to true and never resets it, so the caller must clear it
        // after the confirmation.
        IosRow("Konto löschen", last = true, tint = Ios.colors.red, chevron = false, onClick = { deleteArmed.value = true })
    }
}
