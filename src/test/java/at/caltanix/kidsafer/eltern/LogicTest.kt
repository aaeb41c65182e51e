/*
 * Checks the logic behind the jobs with literal data rather than the UI. Devices are built by
 * parsing JSON text into Dev, and reporting puts a Config into the device's config field as quoted
 * JSON text, which is the form of a reporting device in these tests.
 */
package at.caltanix.kidsafer.eltern

import at.caltanix.unscroll.engine.AppRule
import at.caltanix.unscroll.engine.Config
import at.caltanix.unscroll.engine.ConfigJson
import at.caltanix.unscroll.engine.DevicePause
import at.caltanix.unscroll.engine.Feature
import at.caltanix.unscroll.engine.Level
import at.caltanix.unscroll.engine.Profile
import at.caltanix.unscroll.engine.Window
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LogicTest {
    private val day = 86_400_000L

    private fun dev(json: String) = Dev(Json.parseToJsonElement(json).jsonObject)

    private fun reporting(c: Config) = dev("""{"id":"k-9","config":${JSONObject.quote(ConfigJson.to(c).toString())}}""")

    private val cfg = Config(
        Profile.SCHOOL, mapOf(Profile.HOLIDAY to setOf(Feature.BEDTIME)), DevicePause(true, 20, 5, 1, true),
        Window(1260, 420), mapOf("x" to AppRule.preset("x", Level.BALANCED).copy(grayAfterMin = 10, windows = listOf(Window(960, 1080)))),
        setOf("d", "e"),
    )

    @Test fun licenseExpiresGoesDormantAndCountsDays() {
        // Expired once the second number reaches the first: 999 against 1000 is still valid, and
        // 1000 is not.
        assertFalse(License("pro", 1000, 999).expired)
        assertTrue(License("pro", 1000, 1000).expired)
        // Dormant only from a full seven days past expiry; one ms short is not dormant.
        assertFalse(License("pro", 1000, 1000 + 7 * day - 1).dormant)
        assertTrue(License("pro", 1000, 1000 + 7 * day).dormant)
        // Days left round up and stop at zero: exactly one day gives 1, one ms more gives 2, and
        // past expiry gives 0.
        assertEquals(1, License("pro", day, 0).daysLeft)
        assertEquals(2, License("pro", day + 1, 0).daysLeft)
        assertEquals(0, License("pro", 0, 5).daysLeft)
    }

    @Test fun devReadsOnlineLockLabelsAndTrail() {
        val d = dev("""{"state":{"lastSeen":1000,"devicePauseUntil":4102444800000},"rules":{"a":{"label":"Alpha"},"b":{"label":""}},
            "apps":{"b":"Beta"},"trail":[{"lat":1,"lng":2},{"lat":3},5]}""")
        // Online for less than 180,000 ms after lastSeen: 179,999 later counts, and 180,000 does
        // not.
        assertTrue(d.online(1000 + 179_999))
        assertFalse(d.online(1000 + 180_000))
        assertTrue(d.locked)
        assertFalse(dev("""{"state":{"devicePauseUntil":4102444799999}}""").locked)
        // Labels fall back in turn: the rule's label, else the apps name when that label is empty,
        // else the id itself.
        assertEquals(listOf("Alpha", "Beta", "c"), listOf("a", "b", "c").map(d::label))
        // Only trail entries with both lat and lng are kept, so the one without lng and the bare
        // number are dropped.
        assertEquals(listOf(1.0 to 2.0), d.trail)
        assertEquals("Kinderhandy", d.name)
    }

    @Test fun configJsonRoundTripsAndCompares() {
        assertEquals(cfg, ConfigJson.from(ConfigJson.to(cfg)))
        val free = cfg.copy(bedtime = null, rules = mapOf("x" to AppRule.preset("x", Level.FREE)))
        assertEquals(free, ConfigJson.from(JSONObject(ConfigJson.to(free).toString())))
        assertTrue(ConfigJson.same(cfg, cfg.copy(alwaysAllowed = setOf("e", "d"))))
        assertFalse(ConfigJson.same(cfg, free))
        assertEquals(Profile.SCHOOL.defaults, cfg.active)
        assertFalse(cfg.copy(profile = Profile.HOLIDAY).on(Feature.DEVICE_PAUSE))
    }

    /**
     * Trace: saving changed while the device still reports cfg yields the draft and marks k-9
     * pending. Once the device reports changed, the draft is cleared, so reporting cfg again gives
     * cfg.
     */
    @Test fun remoteKeepsADraftUntilTheDeviceReportsIt() {
        val changed = cfg.copy(device = cfg.device.copy(enabled = false))
        Remote.save(reporting(cfg), changed)
        assertEquals(changed, Remote.config(reporting(cfg)))
        assertTrue(Remote.pending("k-9"))
        assertEquals(changed, Remote.config(reporting(changed)))
        assertFalse(Remote.pending("k-9"))
        assertEquals(cfg, Remote.config(reporting(cfg)))
    }
}
