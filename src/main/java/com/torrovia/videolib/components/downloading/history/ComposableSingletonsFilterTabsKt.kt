/*
 * Holds two composable lambdas created once and reused: one is allSitesChipLabel itself, the other
 * draws the Clear icon.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object `ComposableSingletons$FilterTabsKt` {
    internal val lambda_1: @Composable () -> Unit = allSitesChipLabel

    /**
     * A null contentDescription makes accessibility services treat the icon as decorative and skip
     * it.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = null)
    }
}
