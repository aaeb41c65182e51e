package at.caltanix.kidsafer.eltern

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosType
import at.caltanix.unscroll.ui.Supa
import at.caltanix.unscroll.ui.str
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/** Die Datenbank (PostgREST) des Supabase-Clients. */
val db: Postgrest get() = Supa.client.postgrest

/** Was mit dem Backend nicht stimmt: ohne Konfiguration der Hinweis dazu, sonst der letzte Fehler. */
@Composable
fun SupaError() {
    if (!Supa.available) {
        Column { ComposableSingletonsMainActivityKt.noConfigNotice(this) }
        return
    }
    Remote.lastError?.let { LightText(it) }
}

/** Grauer Fließtext. */
@Composable
fun LightText(text: String) {
    Text(text, style = IosType.body, color = Ios.colors.secondaryLabel)
}

/** Kurze, lesbare Meldung eines fehlgeschlagenen Aufrufs: die des Servers, kein Stacktrace. */
fun Throwable.short(): String {
    val m = when (this) {
        // Auth: the server's text; PostgREST: its message; other REST errors: description, else error.
        is AuthRestException -> errorDescription.ifBlank { error }
        is PostgrestRestException -> error
        is RestException -> description?.ifBlank { null } ?: error
        else -> message
    }
    return m?.lineSequence()?.firstOrNull()?.trim()?.ifEmpty { null } ?: this::class.java.simpleName
}

/** Die Zeile des Geräts aus `devices`; wird alle paar Sekunden neu gelesen. */
@Composable
fun rememberDevice(id: String): State<Dev?> = produceState<Dev?>(null, id) {
    poll<Dev?>("devices", { value = it }) {
        db.from("devices").select { filter { eq("id", id) } }.decodeList<JsonObject>()
            .firstOrNull()?.let { Dev(it) }
    }
}

/**
 * Zeilen von [table] mit `device_id` = [id], neueste zuerst nach [order], höchstens [limit];
 * als (Zeilen-ID, Zeile). Wird alle paar Sekunden neu gelesen.
 */
@Composable
fun rememberList(id: String, table: String, order: String? = null, limit: Int? = null): State<List<Pair<String, JsonObject>>> =
    produceState(emptyList(), id, table, order, limit) {
        // Copied so the builder's order() and limit() below are not shadowed by the parameters.
        val by = order; val max = limit
        poll<List<Pair<String, JsonObject>>>(table, { value = it }) {
            db.from(table).select {
                filter { eq("device_id", id) }
                if (by != null) order(by, Order.DESCENDING)
                if (max != null) limit(max.toLong())
            }.decodeList<JsonObject>().map { str(it, "id") to it }
        }
    }

/** Die aktuelle Zeit, alle 5 Sekunden neu. */
@Composable
fun rememberNow(): Long = produceState(System.currentTimeMillis()) {
    while (true) {
        delay(5_000)
        value = System.currentTimeMillis()
    }
}.value

// Reads every 3 s on the IO threads while shown; a failed read keeps the last value and is logged.
private suspend fun <T> poll(what: String, show: (T) -> Unit, read: suspend () -> T) {
    while (true) {
        try {
            show(withContext(Dispatchers.IO) { read() })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("KidsafyEltern", "Laden $what: " + e.short())
        }
        delay(3_000)
    }
}
