/*
 * Navigation destinations: screens without parameters are singleton objects, the others are data
 * classes carrying a device id, plus a package name for AppRule, so destinations with equal values
 * compare equal.
 */
package at.caltanix.kidsafer.eltern

sealed interface Screen {
    data object Home : Screen
    data object Pair : Screen
    data object FamilyScreen : Screen
    data object Login : Screen
    data class Device(val id: String) : Screen
    data class Places(val id: String) : Screen
    data class Rules(val id: String) : Screen
    data class Apps(val id: String) : Screen
    data class AppRule(val id: String, val pkg: String) : Screen
    data class AddApp(val id: String) : Screen
    data class Pause(val id: String) : Screen
    data class Bedtime(val id: String) : Screen
    data class Usage(val id: String) : Screen          // Nutzungsbericht
    data class Alerts(val id: String) : Screen         // Benachrichtigungen
    data class Settings(val id: String) : Screen
}
