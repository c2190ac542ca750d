/*
 * Overwrites the video state's saved playback position with the given value.
 */
package com.torrovia.videolib.data.repository

/**
 * 保存视频播放进度
 *
 */
class OnSavePos(
    val videoState: VideoState,
    val posSec:Long
) {
    fun run() {
        videoState.playPos = posSec
    }
}
