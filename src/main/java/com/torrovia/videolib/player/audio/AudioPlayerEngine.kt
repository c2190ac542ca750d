/*
 * Keeps one app-wide ExoPlayer for audio and exposes its state to Compose as observable
 * properties. playAudioState and playAudioItem each stop background play, request audio focus
 * through MyAudioManage, release the previous player and build a new one with a listener before
 * starting playback. That listener starts or cancels a polling job that copies position and
 * duration into state and, for repository entries, saves progress. A finished repository entry
 * advances to the next one, while a finished AudioItem stops everything. MyAudioManage calls back
 * into pauseAudio and resumeAudio when focus changes.
 */
package com.torrovia.videolib.player.audio

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AudioPlayerEngine {
    var player: ExoPlayer? = null
    /**
     * Set only by playAudioState; while it is non-null the polling job saves progress for it, and
     * playNext and playPre step from it.
     */
    var currentAudioState by mutableStateOf<AudioState?>(null)
    var currentAudioItem by mutableStateOf<AudioItem?>(null)
    var isPlaying by mutableStateOf(false)

    /**
     * Both values are in milliseconds as ExoPlayer reports them, and duration stays 0 until the
     * player knows the length.
     */
    var position by mutableLongStateOf(0L)
    var duration by mutableLongStateOf(0L)
    /**
     * Only one polling job exists at a time because startUpdating cancels the old one first, so
     * repeated READY and playWhenReady callbacks do not stack loops.
     */
    private var updateJob: Job? = null

    private fun startUpdating() {
        stopUpdating()
        // Runs on the main dispatcher, so the Compose state writes and the player reads happen on
        // the main thread.
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                player?.let { p ->
                    position = p.currentPosition
                    // 同样处理初始长度为负数的情况
                    duration = if (p.duration > 0) p.duration else 0L
                    currentAudioState?.let { audioState ->
                        VideoRepository.onSavePos(audioState, position / 1000, duration / 1000)
                    }
                }
                // Poll period; cancellation ends the loop at this suspension point.
                delay(900)
            }
        }
    }
    private fun stopUpdating() { updateJob?.cancel(); updateJob = null }

    fun onSeekTo(position: Long) {
        player?.seekTo(position)
    }

    fun playAudioState(audioState: AudioState) {
        // 保底停止，防止残留
        AudioPlayBackground.stopBackgroundPlay()

        // An entry that has not been viewed is marked as viewed on an IO coroutine, without
        // waiting, before its URI is even checked.
        if(!audioState.isView) {
            ioLaunch {
                VideoRepository.onView(audioState)
            }
        }

        // With no playable URI the method returns here, and the current player and state stay as
        // they were.
        val uri = audioState.getPlayUri() ?: return

        // 1. 播放前请求权限
        MyAudioManage.requestFocus()
        // The old player is released before the reference is replaced, so only one ExoPlayer is
        // held at a time.
        player?.stop()
        player?.release()

        player = ExoPlayer.Builder(DownloadEngine.appContext).build()
        currentAudioState = audioState
        val mediaItem = MediaItem.fromUri(uri)
        player?.setMediaItem(mediaItem)

        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // 只有在确实准备就绪且正在播放时，才开始更新进度
                        if (player?.playWhenReady == true) {
                            startUpdating()
                        }
                    }
                    Player.STATE_ENDED -> {
                        stopUpdating()
                        // Advancing goes through playAudioState, which rebuilds the player; with
                        // no next entry, the ended player stays in place.
                        playNext()
                    }
                    Player.STATE_IDLE -> {
                        // 只有空闲时才停止，缓冲时保持现状即可
                        stopUpdating()
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady) {
                    // 真正开始播放了，启动定时器
                    startUpdating()
                } else {
                    // 正常暂停或被电话打断
                    stopUpdating()
                }
            }
        })

        player?.prepare()
        player?.play()
        // Resumes from the saved position only if more than 5 seconds would remain. With
        // durationSec 300 and playPos 120 it seeks to 120000 ms, while playPos 297 leaves 3
        // seconds and playback starts from the beginning.
        if(audioState.downloadEntity.durationSec - audioState.playPos > 5){
            player?.seekTo(audioState.playPos * 1000)
        }

        isPlaying = true
    }

    fun playAudioItem(audioItem: AudioItem) {
        AudioPlayBackground.stopBackgroundPlay()
        MyAudioManage.requestFocus()
        player?.stop()
        player?.release()

        player = ExoPlayer.Builder(DownloadEngine.appContext).build()
        // Clearing the repository entry stops progress saving and makes playNext and playPre do
        // nothing while this item plays.
        currentAudioState = null
        currentAudioItem = audioItem
        val mediaItem = MediaItem.fromUri(Uri.parse(audioItem.okUrl.url))
        player?.setMediaItem(mediaItem)

        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // 只有在确实准备就绪且正在播放时，才开始更新进度
                        if (player?.playWhenReady == true) {
                            startUpdating()
                        }
                    }
                    Player.STATE_ENDED -> {
                        stopUpdating()
                        // 播放结束时通常清空状态，防止错误的进度条残留
                        stopAudio()
                    }
                    Player.STATE_IDLE -> {
                        // 只有空闲时才停止，缓冲时保持现状即可
                        stopUpdating()
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady) {
                    // 真正开始播放了，启动定时器
                    startUpdating()
                } else {
                    // 正常暂停或被电话打断
                    stopUpdating()
                }
            }
        })

        player?.prepare()
        player?.play()

        isPlaying = true
    }

    fun playNext() {
        // Steps only through repository entries, and does nothing when no entry is current or
        // there is no neighbour.
        currentAudioState?.getNextPlayAudio()?.also {
            playAudioState(it)
        }
    }

    fun playPre() {
        currentAudioState?.getPrePlayAudio()?.also {
            playAudioState(it)
        }
    }

    fun pauseAudio(isLoss: Boolean) {
        // isLoss is true for a permanent focus loss, where focus is given back so that a later
        // resume must ask the system again; a transient pause keeps it.
        if (isLoss) MyAudioManage.abandonFocus()
        player?.pause()
        isPlaying = false
    }

    fun resumeAudio() {
        MyAudioManage.requestFocus()
        player?.play()
        isPlaying = true
    }

    fun stopAudio() {
        // 1. 视觉瞬删：先把 UI 状态清空
        currentAudioState = null
        currentAudioItem = null

        // 2. 物理停止
        player?.stop()
        player?.release() // 这一步才是真正释放硬件资源的

        // 3. 置空引用
        player = null

        // 4. 权限最后交
        MyAudioManage.abandonFocus()
    }

}
