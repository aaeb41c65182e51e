/*
 * Keeps two ColumnScope content lambdas with empty bodies on an object, so each is created once
 * and the same instance is reused wherever it is passed.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsAlertsScreenKt {
  internal val `lambda$2139225651`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$1574487731`: @Composable ColumnScope.() -> Unit = {}
}
