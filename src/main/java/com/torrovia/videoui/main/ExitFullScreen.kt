/*
 * Clears the shared full-screen flag, so the main top bar composes again.
 */
package com.torrovia.videoui.main

import com.torrovia.videoui.state.MainState

fun exitFullScreen() {
    MainState.isFullScreen = false
}
