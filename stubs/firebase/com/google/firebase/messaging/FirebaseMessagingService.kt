// Stand-in for Firebase Cloud Messaging (not served by the registries here): only what Push uses.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Dienst, dem das System neue Tokens und eingehende Nachrichten meldet. */
abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
