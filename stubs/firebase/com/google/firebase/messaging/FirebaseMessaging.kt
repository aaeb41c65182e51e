// Stand-in for Firebase Cloud Messaging (not served by the registries here): only what Push uses.
package com.google.firebase.messaging

import java.util.UUID

/** Liefert das Push-Token dieser Installation. */
class FirebaseMessaging private constructor() {
    /** Das Token als fertige Aufgabe; es entsteht einmal je Prozess und bleibt dann gleich. */
    val token: Task<String> get() = Task(TOKEN)

    companion object {
        private val TOKEN: String by lazy { UUID.randomUUID().toString() }
        private val instance = FirebaseMessaging()

        @JvmStatic fun getInstance(): FirebaseMessaging = instance
    }
}

/** Eine schon erledigte Aufgabe: ein Listener bekommt ihr Ergebnis sofort. */
class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        listener(result)
        return this
    }
}
