/*
 * Sets both bar icon styles together. iconWhite true marks the bars as not light, so their icons
 * draw white; false gives dark icons.
 */
package com.torrovia.videoui.main

import androidx.core.view.WindowInsetsControllerCompat

/**
 * White icons on the status and navigation bars when iconWhite, dark icons otherwise.
 */
fun changeStatusBarMode(controller: WindowInsetsControllerCompat, iconWhite: Boolean) {
    controller.isAppearanceLightStatusBars = !iconWhite
    controller.isAppearanceLightNavigationBars = !iconWhite
}
