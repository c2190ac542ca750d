/*
 * Saves an audio playback position and corrects a duration that no longer matches.
 */
package com.torrovia.videolib.data.repository

import kotlin.math.abs

class OnSavePosAudio(
    val audioState: AudioState,
    val posSec: Long,
    val durationSec:Long
) {

    fun run() {
        audioState.playPos = posSec
        // A gap above 1 updates both copies: stored 100 vs reported 102 updates, 101 does not.
        if(abs(durationSec - audioState.durationSec) > 1 ){//如果时间对不上，更新字段
            audioState.durationSec = durationSec
            audioState.downloadEntity.durationSec = durationSec
        }
    }

}
