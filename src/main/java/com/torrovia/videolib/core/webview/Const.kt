/*
 * Shared dimension: the size of web bottom bar icons, 24 dp.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.ui.unit.dp

object Const {
    val webBottomBarIconSize = 24.dp
}
