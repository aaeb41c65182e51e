/*
 * UI tests of a child's usage, places and alerts screens. day renders the date daysAgo days before
 * now as the German weekday, day and month name that the tests await.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.ui.bool
import at.caltanix.unscroll.ui.dbl
import at.caltanix.unscroll.ui.long_
import at.caltanix.unscroll.ui.str
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportsTest : AppHarness() {
    private fun day(daysAgo: Int) =
        SimpleDateFormat("EEEE, d. MMMM", Locale.GERMAN).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    @Test fun usageShowsTheWeekAndThePickedDaysApps() {
        open("Lena", "Nutzung")
        await(day(0))
        await("1h30'")
        await("45 min")
        // After tapping 2 h, the test expects the previous day's heading and 1 h to appear.
        tap("2 h")
        await(day(1))
        await("1 h")
    }

    @Test fun placesSaveAtTheMapCentreAndDelete() {
        open("Lena", "Orte")
        tap("Ort hier speichern"); tap("Speichern")
        tap("Ort hier speichern"); type("Schule"); tap("500 m"); tap("Speichern")
        val p = row("places") { str(it, "name") == "Schule" }
        assertEquals(500L, long_(p, "radius"))
        // The saved place must lie within 1e-4 degrees of these coordinates, which is the centre
        // the map is expected to show.
        assertEquals(48.2082, dbl(p, "lat")!!, 1e-4)
        assertEquals(16.3738, dbl(p, "lng")!!, 1e-4)
        assertEquals(2, backend.rows("places").size)
        tap("Entfernen"); tap("Entfernen", -1)
        // The deletion is checked by polling for up to 10 s until no Zuhause row is left.
        rule.waitUntil(10_000) { backend.rows("places").none { str(it, "name") == "Zuhause" } }
    }

    @Test fun alertsAreGroupedByDayAndMarkedRead() {
        open("Lena", "Meldungen")
        await(day(0))
        await(day(1))
        rule.waitUntil(10_000) { backend.rows("events").all { bool(it, "read") } }
    }
}
