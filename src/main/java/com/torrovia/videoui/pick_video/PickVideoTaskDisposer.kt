/*
 * Ends a PickVideoTask when a Compose DisposableEffect leaves, by setting its end flag.
 */
package com.torrovia.videoui.pick_video

import androidx.compose.runtime.DisposableEffectResult

/**
 * 手动停止后台任务
 */
class PickVideoTaskDisposer(
    private val pickVideoTask: PickVideoTask
):DisposableEffectResult {

    override fun dispose() {
        pickVideoTask.end = true
    }
}
