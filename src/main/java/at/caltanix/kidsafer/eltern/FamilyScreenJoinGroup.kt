/*
 * Collects a family code in a numeric field and submits it on the keyboard's done action through
 * Family.join in the caller's scope. The outcome text lands in msgState, and only a successful
 * join also closes the join form, registers push and calls onBack.
 */
package at.caltanix.kidsafer.eltern

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosTextField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Formular "Einer Familie beitreten" (Code + Beitreten).
@Composable
fun ColumnScope.FamilyScreenJoinGroup(scope: CoroutineScope, context: Context, onBack: () -> Unit,
    codeState: MutableState<String>, msgState: MutableState<String?>, joinState: MutableState<Boolean>) {
    IosCell(pad = true) {
        // Input keeps digits only and at most six of them, so pasting "12-34 567" stores "123456".
        IosTextField(value = codeState.value,
            onValueChange = { input -> codeState.value = input.filter { it.isDigit() }.take(6) },
            placeholder = "6-stelliger Eltern-Code", keyboardType = KeyboardType.Number,
            onDone = {
                scope.launch {
                    // null bedeutet Erfolg, sonst die Fehlermeldung
                    val e = Family.join(codeState.value)
                    msgState.value = e ?: "Beigetreten. Die Kinder erscheinen auf der Startseite."
                    // On failure only msgState changes, so the form stays open with the typed code
                    // for correction and resubmission.
                    if (e == null) { joinState.value = false; Push.register(context); onBack() }
                }
            })
    }
}
