/*
 * Builds the family page and its dialogs from remembered flags. FamilyScreenContent gets the
 * flags, the coroutine scope and the context, and each flag that is true shows its alert below the
 * page. Confirming sign-out clears its flag before calling onSignOut. Confirming deletion clears
 * its flag and launches familyDeleteAccount in the screen's scope, which may fill delErr and so
 * raise an error alert. deleteAccount runs the server's delete_account RPC, then signs out, and
 * returns null or a short message, while LicenseGroup reads the license RPC once and shows plan
 * and state.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import at.caltanix.unscroll.ui.Glyph
import at.caltanix.unscroll.ui.IosAlert
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosRow
import at.caltanix.unscroll.ui.Supa
import at.caltanix.unscroll.ui.Tile
import at.caltanix.unscroll.ui.Tint
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str

import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** Familie: Konto, Lizenz, Partner einladen oder beitreten, abmelden. */
@Composable
fun FamilyScreen(onBack: () -> Unit, onSignOut: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are handed to FamilyScreenContent, and the boolean ones open the alerts below while
    // true.
    val delState = remember { mutableStateOf(false) }
    val msgState = remember { mutableStateOf<String?>(null) }
    val inviteState = remember { mutableStateOf(false) }
    val joinState = remember { mutableStateOf(false) }
    val codeState = remember { mutableStateOf("") }
    val logoutState = remember { mutableStateOf(false) }
    // Fehler beim Löschen des Kontos; null, solange keiner vorliegt.
    val delErr = remember { mutableStateOf<String?>(null) }
    // Read from the current session during composition; empty when nobody is signed in.
    val email = Supa.client.auth.currentUserOrNull()?.email.orEmpty()

    IosPage("Familie", onBack) {
        FamilyScreenContent(email, delState, msgState, inviteState, joinState, scope, ctx, onBack,
            codeState, logoutState)
    }

    if (logoutState.value) {
        IosAlert(
            "Abmelden?",
            "Die Kinderhandys bleiben verbunden und geschützt.",
            "Abmelden",
            onConfirm = { logoutState.value = false; onSignOut() },
            onDismiss = { logoutState.value = false },
        )
    }
    // Clearing the flag first closes the dialog at once; the launched job belongs to
    // rememberCoroutineScope, so it is cancelled if this screen leaves composition.
    if (delState.value) {
        IosAlert(
            "Konto löschen?",
            "Dein Konto wird endgültig gelöscht. Das lässt sich nicht rückgängig machen.",
            "Löschen",
            onConfirm = {
                delState.value = false
                scope.launch { familyDeleteAccount(onSignOut, delErr) }
            },
            onDismiss = { delState.value = false },
        )
    }
    // Both buttons only clear the message, which closes the alert.
    delErr.value?.let { e ->
        IosAlert("Konto nicht gelöscht", e, "OK", onConfirm = { delErr.value = null }, onDismiss = { delErr.value = null })
    }
}

/** Löscht das Konto am Server und meldet ab; null bei Erfolg, sonst die Fehlermeldung. */
suspend fun deleteAccount(): String? = try {
    // Sign-out runs only after the RPC returned; if the RPC throws, the session stays and the
    // message is returned instead.
    db.rpc("delete_account")
    Supa.client.auth.signOut()
    null
} catch (e: Exception) {
    e.short()
}

/** Zeigt die Lizenz der Familie; sie schaltet nichts frei. */
@Composable
fun ColumnScope.LicenseGroup() {
    var lic by remember { mutableStateOf<License?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the license is read once each time the group enters composition, with no
    // retry; a failure appears as the group footer.
    LaunchedEffect(Unit) {
        try {
            val o = db.rpc("license").decodeAs<JsonObject>()
            lic = License(str(o, "plan"), long_(o, "valid_until"), long_(o, "server_now"))
        } catch (e: Exception) {
            err = e.short()
        }
    }
    val l = lic
    IosGroup("Lizenz", err) {
        IosRow(
            l?.plan?.ifEmpty { null } ?: "Lizenz",
            when {
                // While loading (l == null) no value is shown; dormant is checked before expired,
                // so a license that is both shows "ruhend".
                l == null -> null
                l.dormant -> "ruhend"
                l.expired -> "abgelaufen"
                else -> "noch ${l.daysLeft} Tage"
            },
            tile = Tile(Glyph.shieldCheck, Tint.green),
            last = true,
        )
    }
}
