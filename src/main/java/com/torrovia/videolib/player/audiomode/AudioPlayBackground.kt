/*
 * Runs one audio-only background playback session. startAudioMode takes the VideoState from a
 * PlayerModel, finishes that player, then connects asynchronously to PlaybackService through a
 * MediaController. Once connected, it queues every playable video of the same folder, starts at
 * the current one and resumes from its saved position. A Main-thread coroutine polls the
 * controller every 900 ms to publish position and duration as Compose state and to save progress.
 * stopBackgroundPlay releases the controller and tells the service to stop, and enterVideoMode
 * calls it before handing the current video back to PlayerState.
 */
package com.torrovia.videolib.player.audiomode

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.google.common.util.concurrent.MoreExecutors
import com.torrovia.videolib.RR
import com.torrovia.videolib.activity.PlaybackService
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.PlayerModel
import com.torrovia.videolib.player.PlayerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**[AudioPlayBackground] 纯音频模式后台播放单例类,它是唯一的后台播放器*/
object AudioPlayBackground {
    /**
     * Set by the controller's onIsPlayingChanged callback and also right away by
     * startBackgroundPlay, pause and resume.
     */
    var isPlaying by mutableStateOf(false)
    var isAudioMode by mutableStateOf(false)


    /**
     * Its playPos is in seconds: it is multiplied by 1000 before seeking, and saved progress is
     * divided by 1000.
     */
    var currentVideoState by mutableStateOf<VideoState?>(null)

    /**
     * Null until the connection future completes, and again after stopBackgroundPlay.
     */
    var controller: MediaController? = null
    private var updateJob: Job? = null

    /**
     * Both values are in milliseconds as the controller reports them.
     */
    var position by mutableLongStateOf(0)
    var duration by mutableLongStateOf(0)

    /**开始进度更新*/
    private fun startUpdating() {
        // Cancelling any earlier job first keeps a single polling loop even when this is called
        // repeatedly.
        stopUpdating()
        RR.i("开始更新进度")
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // A local copy is needed for the null check, because the property is a mutable
                // var.
                val controller = controller
                if (controller != null) {
                    position = controller.currentPosition
                    val newDuration = controller.duration
                    // Media3 reports an unknown duration as a negative value, and any value that
                    // is not positive is shown as 0.
                    duration = if (newDuration > 0) newDuration else 0 // 处理未知时长
                    currentVideoState?.let { //更新保存的进度并持久化
                        // Converts milliseconds to whole seconds, so 125400 ms is saved as 125.
                        VideoRepository.onSavePos(it, position / 1000 )
                    }
                }
                delay(900)
            }
        }
    }
    /**停止进度更新*/
    private fun stopUpdating() {
        updateJob?.cancel()
        updateJob = null
    }
    /**开始后台模式
     * @param [playerModel] PlayerModel, 播放器控制器*/
    fun startAudioMode(playerModel: PlayerModel) {
        // Only VideoState items can play here, and any other item leaves audio mode off.
        if (playerModel.playItem.item !is VideoState) return
        currentVideoState = playerModel.playItem.item as VideoState
        isAudioMode = true
        playerModel.finish()
        startBackgroundPlay()
    }


    /**
     * Everything after the connection is set up inside the future's listener, because buildAsync
     * returns before the controller exists.
     */
    private fun startBackgroundPlay() {
        //创建后台播放服务的会话令牌
        val sessionToken = SessionToken(
            DownloadEngine.appContext, ComponentName(
                DownloadEngine.appContext,
                PlaybackService::class.java
            )
        )
        //连接到{PlaybackService}服务
        val controllerFuture = MediaController.Builder(
            DownloadEngine.appContext, sessionToken
        ).buildAsync()
        controllerFuture.addListener({
            // The loop starts before the controller is assigned, and it skips its ticks while
            // controller is still null.
            startUpdating()
            // With directExecutor the listener runs once the future is complete, so get() returns
            // without blocking.
            controller = controllerFuture.get()
            controller?.let { apply ->
                //监听事件
                apply.addListener(object : Player.Listener {
                    override fun onEvents(player: Player, events: Player.Events) {
                        // Only logs on a position discontinuity, a timeline change or a playback
                        // state change; any other combination of events is ignored.
                        if (!events.contains(Player.EVENT_POSITION_DISCONTINUITY) && !events.contains(Player.EVENT_TIMELINE_CHANGED) && !events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) return
                        RR.i("位置变化事件:" + (player.currentPosition / 1000).toVideoDurationStr())
                    }
                    override fun onIsPlayingChanged(playing: Boolean) {
                        super.onIsPlayingChanged(playing)
                        isPlaying = playing
                    }

                    // When the queue advances, the video_id extra finds the repository row, and
                    // the player seeks to that video's saved position so each track resumes where
                    // it was left.
                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        mediaItem?.mediaMetadata?.extras?.let {
                            // A missing id reads as 0, and such items are ignored.
                            val videoId = it.getLong("video_id", 0L)
                            if (videoId > 0L) {
                                currentVideoState = VideoRepository.getVideoState(videoId)
                                currentVideoState?.let {
                                        video-> RR.i("开始播放:${video.nameState}")
                                    apply.seekTo(video.playPos * 1000)
                                }
                            }
                        }
                        super.onMediaItemTransition(mediaItem, reason)
                    }
                })
                currentVideoState?.run {
                    RR.i("开始播放!!:${nameState}")
                    playUriOrPath?.let {
                        // The queue is the whole folder of the current video, not just this one
                        // item.
                        val videoList = FolderRepository.getFolderState(folderId).videoList
                        val list =
                            videoList.mapNotNull { video ->
                                buildMediaItem(video)
                            }
                        // indexOfFirst gives -1 when this state isn't in the built list, which falls
                        // back to the first item.
                        val startIndex = list.indexOfFirst { item ->
                            item.mediaMetadata.extras?.getLong("video_id", 0L) == id
                        }.coerceAtLeast(0)
                        // The start position is in milliseconds, so a playPos of 30 starts at
                        // 30000 ms.
                        apply.setMediaItems(list, startIndex, playPos * 1000)
                        apply.prepare()
                        apply.play()
                        isPlaying = true
                    }
                }
            }
        }, MoreExecutors.directExecutor()) //执行这个动作
    }

    /**
     * Returns null when the path is null or building throws, so mapNotNull drops that video from
     * the queue.
     */
    private fun buildMediaItem(videoState: VideoState): MediaItem? {
        var mediaItem: MediaItem? = null
        try {
            videoState.playUriOrPath?.let {
                mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(it))
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(videoState.nameState)
                            .setArtist("")
                            .setArtworkUri(videoState.thumbPath?.let { Uri.parse(it) })
                            .setExtras(Bundle().apply {
                                // This id links the item back to VideoRepository, and it is read
                                // both for the start index and in onMediaItemTransition.
                                putLong("video_id", videoState.id)
                            })
                            .build()
                    )
                    .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mediaItem
    }

    /**停止后台模式播放*/
    fun stopBackgroundPlay() {
        RR.i("停止播放!!")
        // Releasing ends this client's connection, and the intent below asks the service itself to
        // stop.
        controller?.release()   //单例类作为客户端，释放控制器
        val intent = Intent(DownloadEngine.appContext, PlaybackService::class.java)
        // The service is told to stop through an "action" extra on a startService intent rather
        // than through the session.
        intent.putExtra("action", "background_playback_stop")
        DownloadEngine.appContext.startService(intent)
        controller = null
        isAudioMode = false
        // Cancelling the polling job ends the progress saves. currentVideoState is kept so that
        // enterVideoMode can still use it.
        updateJob?.cancel()
        updateJob = null
    }

    /**退出音频并转为视频模式*/
    fun enterVideoMode() {
        // Background playback stops first, so only the video player is left playing the same item.
        stopBackgroundPlay()
        currentVideoState?.let {
            PlayerState.playVideoState(it)
        }
    }
    /**
     * The flags are set at once without waiting for the callback. When controller is null, only
     * the flag changes.
     */
    fun pause() { controller?.pause();isPlaying = false }
    fun resume() { controller?.play();isPlaying = true }
}
