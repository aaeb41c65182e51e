/*
 * Runs the parent app's whole UI in one activity, navigating with a list of Screen values held as
 * Compose state, where the last entry is the screen shown. Forward moves append through push, back
 * removes the last entry, and login, sign-out and device removal replace the whole list with one
 * screen. When Supa.available is false, a fallback page is shown instead of any screen.
 */
package at.caltanix.kidsafer.eltern

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.KidsafyTheme
import at.caltanix.unscroll.ui.Supa
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Each change assigns a new list rather than mutating this one, and that assignment is what
     * triggers recomposition.
     */
    private var stack by mutableStateOf(listOf<Screen>(Screen.Login))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            KidsafyTheme {
                val backEnabled = stack.size > 1
                val push: (Screen) -> Unit = { stack = stack + it }
                val pop: () -> Unit = { stack = stack.dropLast(1) }
                // Disabled at one entry, so the system back button never empties the stack that
                // stack.last() reads below.
                BackHandler(enabled = backEnabled, onBack = pop)

                val available = Supa.available
                // Skip the login screen when a session already exists
                LaunchedEffect(available) {
                    // Keyed on availability, so the check reruns when the backend becomes
                    // available; a non-null user id then jumps straight to Home.
                    if (!available) return@LaunchedEffect
                    if (Supa.uid() != null) stack = listOf(Screen.Home)
                }

                if (!available) {
                    IosPage(title = "Kidsafy Eltern") {
                        com.composables.CloudOff()
                        LightText("Backend nicht verfügbar")
                        SupaError()
                    }
                    // Leaving the theme lambda early skips the screen dispatch below.
                    return@KidsafyTheme
                }

                // AddApp's onPick swaps itself for AppRule, so [Home, Device, Apps, AddApp]
                // becomes [Home, Device, Apps, AppRule] and back returns to Apps.
                when (val s = stack.last()) {
                    Screen.Login -> LoginScreen(onLoggedIn = { stack = listOf(Screen.Home) })
                    Screen.Home -> HomeScreen(push = push)
                    Screen.Pair -> PairScreen(onBack = pop)
                    // Sign-out runs in the background with failures ignored, while the stack
                    // resets to Login at once without waiting for it.
                    Screen.FamilyScreen -> FamilyScreen(onBack = pop, onSignOut = {
                        Remote.scope.launch { runCatching { Supa.client.auth.signOut() } }
                        stack = listOf(Screen.Login)
                    })
                    is Screen.Device -> DeviceScreen(s.id, onBack = pop, push = push)
                    is Screen.Apps -> AppsScreen(s.id, onBack = pop, go = push)
                    is Screen.AppRule -> AppRuleScreen(s.id, s.pkg, onBack = pop)
                    is Screen.AddApp -> AddAppScreen(s.id, onBack = pop, onPick = { pkg -> stack = stack.dropLast(1) + Screen.AppRule(s.id, pkg) })
                    is Screen.Rules -> RulesScreen(s.id, onBack = pop, go = push)
                    is Screen.Pause -> PauseScreen(s.id, onBack = pop)
                    is Screen.Bedtime -> BedtimeScreen(s.id, onBack = pop)
                    is Screen.Usage -> UsageScreen(s.id, onBack = pop)
                    is Screen.Places -> PlacesScreen(s.id, onBack = pop)
                    is Screen.Alerts -> AlertsScreen(s.id, onBack = pop)
                    is Screen.Settings -> SettingsScreen(s.id, onBack = pop, onRemoved = { stack = listOf(Screen.Home) })
                }
            }
        }
    }
}
