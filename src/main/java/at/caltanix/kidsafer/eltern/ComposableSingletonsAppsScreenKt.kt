/*
 * Holds four ColumnScope content lambdas with empty bodies as object vals, so passing any of them
 * into a column slot adds no child content.
 */
package at.caltanix.kidsafer.eltern

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("unused", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER")
internal object ComposableSingletonsAppsScreenKt {
  /**
   * Each val is created once, when the object is first accessed, so every caller gets the same
   * instance.
   */
  internal val `lambda$1894451594`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$1512243471`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$_245274225`: @Composable ColumnScope.() -> Unit = {}

  internal val `lambda$1699886524`: @Composable ColumnScope.() -> Unit = {}
}
