/*
 * Holds three shared composable labels (confirm, new folder, cancel), each showing one string
 * resource from LangState as Text in a RowScope slot. None of them captures outside values, so
 * each is built once when the object loads. Every caller then reuses that instance instead of
 * getting a new lambda on each composition.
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
internal object `ComposableSingletons$FolderSelectorKt` {
  /**
   * The cast exposes the runtime shape of a composable RowScope lambda, which also takes a
   * Composer and a change-flags Int.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -242095099, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.confirm))
          }) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          1974877752, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.new_folder))
          }) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          -1811806289, false, @Composable { _: RowScope ->
            Text(LangState.getString(R.string.cancel))
          }) as Function3<RowScope, Composer, Int, Unit>
}
