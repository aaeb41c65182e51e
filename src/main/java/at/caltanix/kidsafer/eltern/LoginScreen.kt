/*
 * Signs a parent in or creates an account with e-mail and password through Supabase auth. submit
 * checks the fields, then in the screen's coroutine scope calls the auth method, registers push
 * with the context and only then calls onLoggedIn. Any exception along this path ends up in msg,
 * shown as the group footer, and the page stays open. The keyboard's Done on the password field
 * signs in, never signs up.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import at.caltanix.unscroll.ui.IosButton
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosTextField
import at.caltanix.unscroll.ui.Supa

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.launch

/** Anmelden oder ein neues Konto erstellen, jeweils mit E-Mail und Passwort. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Hinweis unter den Feldern: leeres Feld oder die Antwort des Servers.
    var msg by remember { mutableStateOf<String?>(null) }

    // signUp = true legt das Konto an, sonst wird angemeldet. Bei Fehlern bleibt die Seite offen.
    fun submit(signUp: Boolean) {
        // The e-mail counts as empty when it holds only spaces, the password only when it has no
        // characters at all, so a password of "   " passes.
        if (email.isBlank() || password.isEmpty()) { msg = "E-Mail und Passwort eingeben."; return }
        scope.launch {
            try {
                // Only the e-mail is trimmed; the password is sent exactly as typed.
                val mail = email.trim()
                if (signUp) Supa.client.auth.signUpWith(Email) { this.email = mail; this.password = password }
                else Supa.client.auth.signInWith(Email) { this.email = mail; this.password = password }
                // If registering push throws, the catch shows its message and onLoggedIn is not
                // called, even though the auth call already succeeded.
                Push.register(ctx)
                onLoggedIn()
            } catch (e: Exception) {
                msg = e.short()
            }
        }
    }

    IosPage("Kidsafy Eltern") {
        IosGroup(footer = msg) {
            IosCell { IosTextField(email, { email = it }, "E-Mail", keyboardType = KeyboardType.Email) }
            IosCell(last = true) {
                IosTextField(password, { password = it }, "Passwort", keyboardType = KeyboardType.Password,
                    secure = true, onDone = { submit(false) })
            }
        }
        Spacer(Modifier.height(20.dp))
        IosButton("Anmelden", Modifier.fillMaxWidth(), true) { submit(false) }
        Spacer(Modifier.height(12.dp))
        IosButton("Konto erstellen", Modifier.fillMaxWidth(), false) { submit(true) }
    }
}
