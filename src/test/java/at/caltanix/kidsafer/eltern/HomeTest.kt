/*
 * UI tests for the parents' home and family screens, run through the helpers of AppHarness: each
 * test moves to a screen with open, waits for texts with await and checks the screen or rows read
 * from the backend. The last test skips the UI and calls Family directly from a coroutine after
 * signIn.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performImeAction
import at.caltanix.unscroll.ui.str
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppHarness() {
    @Test fun homeShowsThePhoneWithStatusAndUsage() {
        open()
        await("Lena")
        assertTrue(shows("Online"))
        assertTrue(shows("Videos · heute 1 h 30 min"))
    }

    @Test fun pairShowsANewDeviceCode() {
        open("Weiteres Kinderhandy verbinden")
        // The code comes from the codes row of kind device and is awaited the way the screen
        // groups it, three digits then a space: 123456 must appear as 123 456.
        val code = str(row("codes") { str(it, "kind") == "device" }, "code")
        await(code.chunked(3).joinToString(" "))
        assertTrue(shows("gültig"))
    }

    @Test fun familyInvitesJoinsAndShowsTheLicence() {
        open("Familie")
        await("Lizenz abgelehnt")
        tap("Partner einladen")
        await(str(row("codes") { str(it, "kind") == "parent" }, "code").chunked(3).joinToString(" "))
        tap("Einer Familie beitreten")
        type("000000")
        rule.onAllNodes(hasSetTextAction())[0].performImeAction()
        await("Code unbekannt.")
    }

    @Test fun signOutReturnsToLogin() {
        open("Familie", "Abmelden")
        tap("Abmelden", 1)
        await("Konto erstellen")
    }

    @Test fun deleteAccountRemovesIt() {
        open("Familie", "Konto löschen")
        tap("Löschen")
        await("Konto erstellen")
        assertTrue(backend.rows("users").none { str(it, "email") == "eltern@example.com" })
    }

    @Test fun joinMapsTheServersErrors() = runBlocking {
        signIn()
        assertEquals("Code unbekannt.", Family.join("999999"))
        val device = Family.newCode("device").first
        assertEquals("Das ist ein Code fürs Kinderhandy, kein Eltern-Code.", Family.join(device))
        // With the two failed joins above, these four make six failed attempts before the checked
        // call.
        repeat(4) { Family.join("999999") }
        assertEquals("Zu viele Versuche. In 10 Minuten nochmals.", Family.join("999999"))
    }
}
