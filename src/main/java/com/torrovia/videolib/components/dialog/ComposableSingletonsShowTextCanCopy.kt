/*
 * Holds three shared composable labels for copy, cancel and visit, each showing a LangState string
 * as Text inside a RowScope slot. Because nothing is captured, one instance per field lives as
 * long as the object and every caller shares it.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.torrovia.videolib.core.LangState
import com.torrovia.video.R

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ShowTextCanCopyKt` {
  /**
   * The string is read from LangState each time this lambda composes, not once when the field is
   * initialised.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          443182472, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.copy))
          }) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          1626448571, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.cancel))
          }) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1742000042, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.visit))
          }) as Function3<RowScope, Composer, Int, Unit>
}
