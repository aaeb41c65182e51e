/*
 * Builds the Push service with Robolectric after signIn, feeds it a new token and three messages,
 * and checks the stored token row and the notifications posted through the NotificationManager
 * shadow.
 */
package at.caltanix.kidsafer.eltern

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import at.caltanix.unscroll.ui.str
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppHarness() {
    @Test fun newTokenIsStoredAndMessagesWithTextNotify() {
        signIn()
        val push = Robolectric.buildService(Push::class.java).create().get()
        push.onNewToken("neu-1")
        val t = row("tokens") { str(it, "token") == "neu-1" }
        assertEquals("user-1", str(t, "user_id"))
        assertEquals("fam-1", str(t, "family_id"))

        push.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Lena", "Tageslimit erreicht")))
        Thread.sleep(5) // a notification's id is the time in ms
        // A data-only message with title and text also notifies; the next one, with neither data
        // nor notification, must post nothing.
        push.onMessageReceived(RemoteMessage(mapOf("title" to "Lena", "text" to "Angekommen: Zuhause"), null))
        push.onMessageReceived(RemoteMessage(emptyMap(), null))
        val nm = shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(NotificationManager::class.java))
        // Two of the three messages post a notification.
        assertEquals(2, nm.allNotifications.size)
        val n = nm.allNotifications.first { shadowOf(it).contentText == "Tageslimit erreicht" }
        assertEquals("meldungen", n.channelId)
        assertEquals("Lena", shadowOf(n).contentTitle)
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }
}
