package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances, keyed by their compose group keys
object `ComposableSingletons$RefreshLinkWarnKt` {
    /**
     * Takes a RowScope receiver plus the composer and change flags, so it fits only as Row
     * content; false builds the instance untracked.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(146617419, false, `ComposableSingletons$RefreshLinkWarnKt$1`.INSTANCE)
        /**
         * The private setter keeps each shared instance fixed once the object initializes.
         */
        private set
    internal var lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2074618971, false, `ComposableSingletons$RefreshLinkWarnKt$2`.INSTANCE)
        private set
    internal var lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1205607775, false, `ComposableSingletons$RefreshLinkWarnKt$3`.INSTANCE)
        private set
    internal var lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1159128672, false, `ComposableSingletons$RefreshLinkWarnKt$4`.INSTANCE)
        private set
}
