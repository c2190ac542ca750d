/*
 * Saves the width and height of the currently playing video to the repository for the given video
 * state, widening both Int dimensions to Long.
 */
package com.torrovia.videolib.player

import androidx.media3.common.VideoSize

import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState

// 当前视频播放时的视频宽高
internal class VideoSizeSaveAction(
    private val videoState: VideoState,
    private val videoSize: VideoSize
) {
    suspend fun run() {
        VideoRepository.onSaveVideoSize(
            videoState = videoState,
            width = videoSize.width.toLong(),
            height = videoSize.height.toLong()
        )
    }
}
