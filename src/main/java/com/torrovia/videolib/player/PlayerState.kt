/*
 * Holds the app-wide player state as Compose state, so the UI opens the player when openPlayer
 * turns true. All play* entry points go through open, which stores the close callback, sets the
 * item, opens the player and records history. dispose runs that callback once when the player
 * screen leaves. buildPlayerModel needs playItem to be set, and it reuses pipData's player and
 * fields when they are present.
 */
package com.torrovia.videolib.player

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import kotlinx.coroutines.CoroutineScope

/**
 * 全局播放器状态：当前播放项、是否打开播放器、画中画交接数据
 */
object PlayerState {
    /**
     * Read by buildPlayerModel, which throws if it is still null.
     */
    var playItem by mutableStateOf<PlayItem?>(null)
    /**
     * A plain field, not Compose state, so writing it does not recompose. When it is non-null,
     * buildPlayerModel reuses its player instead of building a new one.
     */
    var pipData: PipData? = null
    var openPlayer by mutableStateOf(false)
    var pipMode by mutableStateOf(false)
    var trigger by mutableStateOf(false) //翻转一次表示需要从 pipData 恢复

    /** 播放器关闭时调用，一次性 */
    private var onDispose: () -> Unit = {}

    fun isOpenPlayer(): Boolean = openPlayer

    fun isPipMode(): Boolean = pipMode

    /** 下载记录仍在且文件可读 */
    fun videoStateExist(videoState: VideoState): Boolean {
        // Both conditions must hold: the repository still has a record for this id, and the file
        // is not missing.
        return VideoRepository.getVideoState(videoState.id) != null && !videoState.isMissFile()
    }

    fun playVideoState(videoState: VideoState, onDispose: () -> Unit = {}) {
        RR.i("播放本地视频:${videoState.nameState}")
        open(PlayItem(PlayItemType.VideoState, videoState), onDispose)
    }

    fun playVideoItemForPlayList(videoItem: VideoItem) {
        open(PlayItem(PlayItemType.VideoItem, videoItem, VideoItemFrom.PlayList), {})
    }

    /**
     * radarItem is set on the PlayItem before open publishes it, and it may be null.
     */
    fun playVideoItemForRadar(videoItem: VideoItem, radarItem: RadarItem?, onDispose: () -> Unit) {
        open(PlayItem(PlayItemType.VideoItem, videoItem, VideoItemFrom.Radar).also {
            it.radarItem = radarItem
        }, onDispose)
    }

    /**
     * History is recorded after the state is set. A later open replaces onDispose, so the previous
     * item's callback is dropped without running.
     */
    private fun open(item: PlayItem, onDispose: () -> Unit) {
        this.onDispose = onDispose
        playItem = item
        openPlayer = true
        PlayHistoryState.add(item)
    }

    /** 播放器界面离开时调用 */
    fun dispose() {
        // The callback is reset before it is called, so a second dispose, or one triggered from
        // inside the callback, runs nothing.
        val call = onDispose
        onDispose = {}
        call()
    }

    /**
     * 为播放界面建立 PlayerModel。从画中画交接时沿用 pipData 里的播放器与状态，
     * 否则新建播放器；界面随后调用 autoPlay（交接时第一次 autoPlay 被跳过，不重新加载）。
     */
    fun buildPlayerModel(activity: Activity, scope: CoroutineScope, playerView: PlayerView): PlayerModel {
        val pip = pipData
        val item = playItem ?: throw IllegalStateException("PlayerState.playItem is null")
        val player = pip?.player ?: ExoPlayer.Builder(activity).build()
        // The last argument tells the model it was handed over from picture-in-picture.
        val model = PlayerModel(activity, scope, playerView, player, item, pip != null)
        // Copies every saved field, so the screen shows the same position, quality, speed and list
        // state it had in picture-in-picture.
        if (pip != null) {
            model.buffering = pip.buffering
            model.isReadyToThumb = pip.isReadyToThumb
            model.title = pip.title
            model.playWhenReady = pip.playWhenReady
            model.currentPosition = pip.currentPosition
            model.duration = pip.duration
            model.isFileMiss = pip.isFileMiss
            model.isPlayErr = pip.isPlayErr
            model.qualityMap = pip.qualityMap
            model.currentQuality = pip.currentQuality
            model.currentFolder = pip.currentFolder
            model.videoListMode = pip.videoListMode
            model.totalTimeSec = pip.totalTimeSec
            model.timeSec = pip.timeSec
            model.speed = pip.speed
            model.hasSubtitles = pip.hasSubtitles
            model.playListDomain = pip.playListDomain
        }
        return model
    }
}
