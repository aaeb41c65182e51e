package at.caltanix.kidsafer.eltern

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs in its own JVM with an empty backend URL (see the pom). */
@RunWith(RobolectricTestRunner::class)
class NoBackendTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun withoutConfigurationTheAppSaysSo() {
        rule.onNodeWithText("Backend nicht verfügbar").assertExists()
        rule.onNodeWithText("keine Supabase-Konfiguration", substring = true).assertExists()
    }
}
