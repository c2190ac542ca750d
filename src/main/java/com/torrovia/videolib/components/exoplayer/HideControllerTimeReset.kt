/*
 * When disposed as the result of a DisposableEffect, calls reSetHideControllerTime on the given
 * PlayerModel.
 */
package com.torrovia.videolib.components.exoplayer

import androidx.compose.runtime.DisposableEffectResult

import com.torrovia.videolib.player.PlayerModel

class HideControllerTimeReset(
    val playerModel: PlayerModel,
) : DisposableEffectResult {
    override fun dispose() {
        playerModel.reSetHideControllerTime()
    }
}
