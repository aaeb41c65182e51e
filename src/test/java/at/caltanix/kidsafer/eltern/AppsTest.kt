/*
 * Drives the Apps pages of the child "Lena" through the UI. The tests check the commands and
 * config rows that reach the backend. Each test starts signed out from the seed and taps its way
 * in from Home.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.engine.AppRule
import at.caltanix.unscroll.engine.Level
import at.caltanix.unscroll.ui.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppsTest : AppHarness() {
    /**
     * Each chip must add its own commands row. After "+ Eigene", the typed 25 has to arrive as the
     * grant's minutes.
     */
    @Test fun chipsSendTheirCommands() {
        open("Lena", "Apps")
        tap("+15 min")
        assertEquals("com.example.chat", str(command("grant", 15), "pkg"))
        tap("+ Eigene"); type("25"); tap("OK")
        command("grant", 25)
        tap("Heute frei")
        command("grantDay")
        tap("1 h sperren")
        assertEquals("com.example.chat", str(command("lock", 60), "pkg"))
    }

    /**
     * sentConfig reads config commands in the order they were sent. The first call sees the FREE
     * level, and the second sees the config after removal, which keeps the other app's rule.
     */
    @Test fun ruleEditorSavesAndRemovesTheRule() {
        open("Lena", "Apps", "Videos")
        tap("Frei")
        assertEquals(Level.FREE, sentConfig().rules.getValue("com.example.videos").level)
        await("wird übertragen")
        tap("Regel entfernen"); tap("Entfernen")
        val left = sentConfig()
        assertFalse("com.example.videos" in left.rules)
        assertTrue("com.example.chat" in left.rules)
    }

    @Test fun addingAnAppGivesItTheBalancedPreset() {
        open("Lena", "Apps", "App hinzufügen", "Malen")
        // Compares the whole AppRule, so every field of the BALANCED preset must match.
        assertEquals(AppRule.preset("com.example.paint", Level.BALANCED), sentConfig().rules["com.example.paint"])
        await("Regel entfernen")
    }
}
