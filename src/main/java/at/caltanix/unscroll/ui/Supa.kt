package at.caltanix.unscroll.ui

import at.caltanix.kidsafer.eltern.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

/**
 * Zugang zu Supabase. Adresse und Schlüssel sind Build-Einstellungen; eine leere Adresse heißt
 * „keine Konfiguration“. Die System-Properties `supabase.url`/`supabase.key` gehen vor (für Tests).
 */
object Supa {
    private val url: String = System.getProperty("supabase.url") ?: BuildConfig.SUPABASE_URL
    private val key: String = System.getProperty("supabase.key") ?: BuildConfig.SUPABASE_KEY

    /** True, wenn Adresse und Schlüssel gesetzt sind, es also einen Client gibt. */
    val available: Boolean = url.isNotEmpty() && key.isNotEmpty()

    /** Der Client mit Anmeldung und Datenbank; erst beim ersten Zugriff angelegt. */
    val client: SupabaseClient by lazy {
        createSupabaseClient(url, key) {
            install(Auth)
            install(Postgrest)
        }
    }

    /** ID des angemeldeten Nutzers oder null; wartet, bis die gespeicherte Sitzung geladen ist. */
    suspend fun uid(): String? {
        client.auth.awaitInitialization()
        return client.auth.currentUserOrNull()?.id
    }
}
