/*
 * Declares the callbacks a player view raises to its host: playback controls, seeking, speed,
 * resize mode and quality changes, hooks before deleting a VideoState or playlist VideoItem, moves
 * to next, previous or a chosen video, finishing, and view transforms.
 */
package com.torrovia.videolib.player

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.repository.VideoState

interface PlayerActionListener {

    fun onPlayClick()
    fun onPauseClick()
    fun onSeek(pos: Long)
    fun onSpeedChange(speed: Float)
    fun onChangeResizeMode()
    fun onChangeQuality(quality: Int)
    fun onBeforeDelVideoState(state: VideoState)
    fun onBeforeDelPlayListVideoItem(videoItem: VideoItem)

    fun onPlayNext()
    fun onPlayPrevious()
    fun onPlayVideoState(videoState: VideoState)
    fun onPlayVideoItem(videoItem: VideoItem, videoItemFrom: VideoItemFrom, radarItem: RadarItem?)
    fun onFinish(isDel: Boolean)
    fun onTransform(scaleX:Float,scaleY:Float,translationX:Float,translationY:Float)

}
