/*
 * Keeps one ColumnScope content lambda with an empty body, created once and shared by every
 * caller.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsDeviceScreenKt {
  internal val `lambda$_400910910`: @Composable ColumnScope.() -> Unit = {}
}
