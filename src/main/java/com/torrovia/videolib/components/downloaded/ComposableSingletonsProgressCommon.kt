/*
 * Wraps the close-label singleton in a composable lambda once, under key 1384640663, which matches
 * the key that its invoke passes to traceEventStart.
 */
package com.torrovia.videolib.components.downloaded

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ProgressCommonKt` {
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1384640663,
        false,
        `ComposableSingletons$ProgressCommonKt$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>
}
