/*
 * Routes taps on downloaded audio. In multi-select mode a tap toggles the item and recounts the
 * checked total of the open folder. Otherwise it starts playback and records the view in the
 * background.
 */
package com.torrovia.videolib.data.user_action.audio

import android.app.Activity
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.player.audio.AudioPlayerEngine

/**
 * 已下载音频的点击操作
 */
object AudioAction {

    fun onPlayAudio(audioState: AudioState) {
        // Playback starts at once on the caller's thread, and the view record is written
        // afterwards on the IO pool, so the database write does not hold up playback.
        AudioPlayerEngine.playAudioState(audioState)
        ioLaunch {
            VideoRepository.onView(audioState)
        }
    }

    fun onStopAudio() {
        AudioPlayerEngine.stopAudio()
    }

    //多选模式下切换勾选，否则播放
    fun onAudioClick(activity: Activity, audioState: AudioState) {
        if (FolderAction.isCheckMode) {
            onCheckedChange(audioState, !audioState.isChecked)
        } else {
            onPlayAudio(audioState)
        }
    }

    fun onAudioLongClick(audioState: AudioState) {
        FolderAction.isCheckMode = true
        onCheckedChange(audioState, true)
    }

    fun onCheckedChange(audioState: AudioState, checked: Boolean) {
        audioState.isChecked = checked
        FolderAction.currentFolderState.calCheckCount()
    }
}
