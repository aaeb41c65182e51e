/*
 * Lays out the family page as stacked groups: the account group with its delete confirmation, the
 * license group, the partner group, then a log-out button. The caller owns every MutableState;
 * this body only reads msg, invite and join and sets logout to true. The partner footer shows
 * msgState's text when it is non-null, otherwise a fixed hint. inviteState and joinState each add
 * their own group below the partner group, so both can be visible at once.
 */
package at.caltanix.kidsafer.eltern

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import at.caltanix.unscroll.ui.IosButton
import at.caltanix.unscroll.ui.IosGroup
import kotlinx.coroutines.CoroutineScope

// Family page body: account, partner invite/join, log out.
@Composable
internal fun ColumnScope.FamilyScreenContent(
    email: String,
    delState: MutableState<Boolean>,
    msgState: MutableState<String?>,
    inviteState: MutableState<Boolean>,
    joinState: MutableState<Boolean>,
    scope: CoroutineScope,
    ctx: Context,
    onBack: () -> Unit,
    codeState: MutableState<String>,
    logoutState: MutableState<Boolean>,
) {
  val msg by msgState
  val invite by inviteState
  val join by joinState
  // Delegated var, so assigning it in the click lambda writes logoutState.value.
  var logout by logoutState
  IosGroup("Konto") {
    FamilyScreenAccountGroup(
        email = email,
        deleteArmed = delState,
    )
  }
  LicenseGroup()
  IosGroup(
      title = "Partner",
      footer = msg ?: "Beide Eltern sehen dieselben Kinder, Regeln und Meldungen.",
  ) {
    FamilyScreenInviteGroup(
        inviteState = inviteState,
        joinState = joinState,
    )
  }
  if (invite) IosGroup { PairCode("parent") }
  // msgState is passed to the join group; it is the same state that feeds the partner footer
  // above.
  if (join) { IosGroup(footer = "Deine eigene, leere Familie wird dabei entfernt.") {
    FamilyScreenJoinGroup(
        codeState = codeState,
        msgState = msgState,
        joinState = joinState,
        scope = scope,
        context = ctx,
        onBack = onBack,
    )
  } }

  Spacer(Modifier.height(28.dp))
  // Only asks for confirmation; the actual logout happens elsewhere.
  IosButton("Abmelden",
      Modifier.fillMaxWidth(),
      false,
      onClick = remember { { logout = true } }
  )
}
