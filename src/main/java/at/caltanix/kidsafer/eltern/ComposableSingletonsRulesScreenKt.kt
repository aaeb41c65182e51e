/*
 * Holds six ColumnScope content lambdas with empty bodies as object vals. Each is created once
 * when the object is first accessed, and every caller shares that instance, so using one in a
 * column slot adds no child content.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsRulesScreenKt {
  internal val `lambda$924026382`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_128332146`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_1093408454`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_314471878`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_2145873070`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_912133038`: @Composable ColumnScope.() -> Unit = {}
}
