/*
 * Receives Firebase Cloud Messaging pushes, even while the app is closed, and shows each as a
 * high-importance notification that opens MainActivity on tap. onNewToken and register both hand
 * the token to Remote.saveToken, and register creates the channel first. show creates the channel
 * again before posting, so it works without register.
 */
package at.caltanix.kidsafer.eltern

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Push-Empfang: Firebase meldet Nachrichten vom Kinderhandy, auch bei
 * geschlossener App.
 */
class Push : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Remote.saveToken(token)   // neuer/erneuerter Push-Token -> speichern
    }

    override fun onMessageReceived(m: RemoteMessage) {
        // The title prefers the notification payload, then the data map, then the fixed default.
        val title = m.notification?.title ?: m.data["title"] ?: "Kidsafy"
        // A message with no body in either payload is dropped and shows nothing.
        val text  = m.notification?.body  ?: m.data["text"]  ?: return
        show(this, title, text)
    }

    companion object {
        private const val CHANNEL = "meldungen"

        fun channel(ctx: Context) {
            ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, "Meldungen vom Kinderhandy", NotificationManager.IMPORTANCE_HIGH))
        }

        /** Kanal anlegen + FCM-Token holen und speichern.
         *  Ohne Token kann das Kind keinen Push schicken. */
        fun register(ctx: Context) {
            channel(ctx)
            // Any exception is swallowed, and only a successful task saves a token, so a failure
            // leaves none stored.
            try {
                FirebaseMessaging.getInstance().token.addOnSuccessListener { tok ->
                    Remote.saveToken(tok)
                }
            } catch (_: Throwable) { }
        }

        fun show(ctx: Context, title: String, text: String) {
            val nm = ctx.getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists leaves it unchanged, so repeating this is
            // harmless.
            channel(ctx)
            // Tippen auf die Benachrichtigung oeffnet die App.
            val open = PendingIntent.getActivity(ctx, 0, Intent(ctx, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val n = Notification.Builder(ctx, CHANNEL)
                .setSmallIcon(R.drawable.ic_hourglass)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(Notification.BigTextStyle().bigText(text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            // The id is the current milliseconds modulo 100000, e.g. 1700000123456 gives 23456, so
            // messages usually get separate notifications, though ids repeat every 100 seconds.
            try { nm.notify((System.currentTimeMillis() % 100000).toInt(), n) } catch (_: Throwable) {}
        }
    }
}
