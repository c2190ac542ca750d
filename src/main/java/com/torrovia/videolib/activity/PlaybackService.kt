/*
 * Runs background audio for the pure-audio mode. One ExoPlayer is created in onCreate inside a
 * media session, and connecting controllers get that session. A start command carrying the stop
 * action tears everything down. Swiping the task away ends the service only when nothing is
 * playing. The session and player are released together, and the session field is nulled so later
 * releases do nothing.
 */
package com.torrovia.videolib.activity

import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.torrovia.videolib.RR

/** 纯音频模式的后台播放服务，AudioPlayBackground 通过 MediaController 连接 */
class PlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        mediaSession = MediaSession.Builder(this, player).build()
        RR.i("后台播放服务创建")
    }

    /**
     * Every controller receives the same session, or null once it has been released.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only this exact "action" extra stops the service; any other start command goes to
        // MediaSessionService.
        if (intent?.getStringExtra("action") == "background_playback_stop") {
            RR.i("停止后台播放服务")
            mediaSession?.player?.stop()
            releaseSession()
            stopSelf()
            // Not sticky, so the system does not recreate the service after this stop.
            return START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // 应用被划掉时，没有在播放就结束服务
        val player = mediaSession?.player
        // Stops when there is no session, playback is not requested, or the playlist is empty.
        // Otherwise the service keeps playing after the task is removed.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        releaseSession()
        super.onDestroy()
    }

    private fun releaseSession() {
        // The player is released before the session that wraps it.
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
    }
}
