/*
 * Holds four composable lambdas, built once when the object is first used. Each one wraps a
 * singleton INSTANCE class under its own fixed integer key, with false as the second argument. The
 * first two take a RowScope receiver and the last two take none. The file-level suppression covers
 * the unchecked casts back to Function3 or Function2.
 */
package com.torrovia.videolib.components.downloaded

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$PlayHistoryUiKt` {
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1333878701,
        false,
        `ComposableSingletons$PlayHistoryUiKt$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -420271580,
        false,
        `ComposableSingletons$PlayHistoryUiKt$2`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -485549889,
        false,
        `ComposableSingletons$PlayHistoryUiKt$3`.INSTANCE
    ) as Function2<Composer, Int, Unit>
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        853213534,
        false,
        `ComposableSingletons$PlayHistoryUiKt$4`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
