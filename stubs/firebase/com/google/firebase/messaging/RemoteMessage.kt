// Stand-in for Firebase Cloud Messaging (not served by the registries here): only what Push uses.
package com.google.firebase.messaging

/** Eine eingehende Nachricht: Datenfelder und, falls mitgeschickt, eine sichtbare Benachrichtigung. */
class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
