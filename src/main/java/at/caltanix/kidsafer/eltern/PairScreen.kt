package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import at.caltanix.unscroll.ui.Ios
import at.caltanix.unscroll.ui.IosCell
import at.caltanix.unscroll.ui.IosGroup
import at.caltanix.unscroll.ui.IosPage
import at.caltanix.unscroll.ui.IosType

/** Koppeln: zeigt einen Code, den das Kinderhandy bei der Einrichtung eingibt. */
@Composable
fun PairScreen(onBack: () -> Unit) {
    IosPage("Kinderhandy verbinden", onBack) {
        IosGroup(
            footer = "Am Kinderhandy Kidsafy Kid öffnen und diesen Code eingeben. Danach erscheint es auf der Startseite.",
            content = ComposableSingletonsMainActivityKt.devicePairCode,
        )
    }
}

/** Holt einen Code der Art [kind] ("device" oder "parent") und zeigt ihn mit Restzeit; ein abgelaufener wird erneuert. */
@Composable
fun ColumnScope.PairCode(kind: String) {
    val now = rememberNow()
    var code by remember(kind) { mutableStateOf("") }
    var expires by remember(kind) { mutableStateOf(0L) }
    var err by remember(kind) { mutableStateOf<String?>(null) }
    // Keyed on expiry, so a new code is fetched once the current one has run out. A failed call
    // leaves the key unchanged and shows its message instead of retrying.
    val expired = expires <= now
    LaunchedEffect(kind, expired) {
        if (!expired) return@LaunchedEffect
        try {
            val (c, e) = Family.newCode(kind)
            code = c; expires = e; err = null
        } catch (e: Exception) {
            err = e.short()
        }
    }
    IosCell(last = true) {
        PairCodeContent(kind, Ios.colors, now, code, expires)
        err?.let { Text(it, color = Ios.colors.red, style = IosType.footnote) }
    }
}
