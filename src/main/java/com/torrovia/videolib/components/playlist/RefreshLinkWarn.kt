package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import com.torrovia.videolib.pref.OptionsPref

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

object RefreshLinkWarn {
    val isShowRefreshLinkWarn = mutableStateOf(false)
    /**
     * A forced call always shows the warning and leaves the stored flag unchanged.
     */
    fun show(force: Boolean) {
        if (force) {
            isShowRefreshLinkWarn.value = true
            return
        }
        // Without force, the warning appears only once, because the flag is stored on the first
        // showing.
        if (!OptionsPref.getBoolean("is_show_refresh_link_warning", false)) {
            isShowRefreshLinkWarn.value = true
            OptionsPref.setBoolean("is_show_refresh_link_warning", true)
        }
    }
}
