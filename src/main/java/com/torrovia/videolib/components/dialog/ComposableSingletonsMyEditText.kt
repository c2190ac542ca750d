/*
 * Holds shared composable pieces: two RowScope labels read from LangState, and an icon lambda with
 * no receiver. None of them captures anything, so one instance per field is created when the
 * object loads and handed to every caller.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.torrovia.videolib.core.LangState
import com.torrovia.video.R

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$MyEditTextKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -290412497, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.confirm))
          }) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          1215800126, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.cancel))
          }) as Function3<RowScope, Composer, Int, Unit>
  /**
   * With no RowScope receiver, this lambda fits a plain composable slot, so its runtime shape is
   * only a Composer plus the change-flags Int.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
          2073817925, false, @Composable {
            // The second argument is the icon's content description. It is a fixed string, not
            // looked up through LangState like the labels.
            Icon(Icons.Default.Clear, "clear")
          }) as Function2<Composer, Int, Unit>
}
