/*
 * Rules screen tests: each flips a switch and then reads the config through sentConfig to see what
 * was written.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import at.caltanix.unscroll.engine.Feature
import at.caltanix.unscroll.engine.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest : AppHarness() {
    /**
     * Scrolls the first toggleable node into view before clicking it, since it may lie below the
     * visible area.
     */
    private fun toggle() = rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()

    @Test fun featureSwitchAndRestoreDefaults() {
        open("Lena", "Regeln")
        await("Funktionen: Schule")
        toggle()
        // The first switch leaves an explicit SCHOOL entry with only BEDTIME; restoring defaults
        // then removes the entry rather than refilling it.
        assertEquals(setOf(Feature.BEDTIME), sentConfig().features[Profile.SCHOOL])
        tap("Grundwerte wiederherstellen")
        assertFalse(Profile.SCHOOL in sentConfig().features)
    }

    @Test fun devicePauseSwitchesOff() {
        open("Lena", "Regeln", "Auszeit")
        await("Telefon und Notruf")
        toggle()
        assertFalse(sentConfig().device.enabled)
    }

    @Test fun bedtimeSwitchesOff() {
        open("Lena", "Regeln", "Schlafenszeit")
        await("Beginn")
        toggle()
        assertNull(sentConfig().bedtime)
    }
}
