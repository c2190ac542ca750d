/*
 * Stops audio playback by delegating to the shared audio player engine.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.player.audio.AudioPlayerEngine

class DelAudioStop() {
    fun run() {
        AudioPlayerEngine.stopAudio()
    }
}
