/*
 * Login screen tests: an empty form, then a wrong and a right password for the seeded parent, and
 * a kept session that opens home without the login screen.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.ui.str
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppHarness() {
    @Test fun seedParentSignsInOthersAreRefused() {
        launch()
        tap("Anmelden")
        await("E-Mail und Passwort eingeben.")
        type("eltern@example.com")
        type("falsch", 1)
        tap("Anmelden")
        await("E-Mail oder Passwort falsch.")
        assertFalse(shows("Kinderhandys"))
        type("geheim123", 1)
        tap("Anmelden")
        await("Lena")
        assertTrue(shows("Kinderhandys"))
        // The stubbed Task calls the listener at once, so token holds the FirebaseMessaging token
        // before the row lookup, which expects that token to be stored for user-1.
        var token = ""
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        assertEquals("user-1", str(row("tokens") { str(it, "token") == token }, "user_id"))
    }

    @Test fun keptSessionOpensHome() {
        signIn()
        launch()
        await("Lena")
        assertFalse(shows("Anmelden"))
    }
}
