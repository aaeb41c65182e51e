/*
 * Keeps one ColumnScope content lambda with an empty body, created once and shared by every
 * caller.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsSettingsScreenKt {
  internal val `lambda$58517479`: @Composable ColumnScope.() -> Unit = {}
}
