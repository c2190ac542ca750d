/*
 * Shows the shared play item in a picture-in-picture window and hands playback back to the full
 * player. onCreate reads the item from PlayerState and builds a Compose tree. Its AndroidView
 * inflates a PlayerView, asks PlayerState for a PlayerModel and opens a MediaSession whose
 * callbacks forward play, pause, next and previous to the model's listener; picture-in-picture is
 * then requested. The isSwitchToPlayer flag links the lifecycle callbacks: when it is set,
 * switchPlayer writes the item and pip data back into PlayerState and finishes, and onStop leaves
 * the shared player alone; otherwise onStop tears everything down.
 */
package com.torrovia.videolib.player

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.app.PictureInPictureUiState
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit

class PipPlayerActivity : FragmentActivity() {
    /**
     * Item captured from PlayerState at creation; switchPlayer falls back to it when there is no
     * model, such as before the view factory has run.
     */
    private var playItem: PlayItem? = null
    /**
     * Held in Compose state, so assigning it inside the view factory recomposes the tree and the
     * progress bar, which is skipped while this is null, gets drawn.
     */
    private var playerModel by mutableStateOf<PlayerModel?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        playItem = PlayerState.playItem
        if (playItem == null) {
            finish()
        }
        setContent {
            Box(modifier = Modifier.fillMaxSize()) {
                // Scope tied to this composition; any coroutines the model launches in it are
                // cancelled when the content leaves composition.
                val scope = rememberCoroutineScope()
                // The factory does the one-time setup: inflate, build the model bound to the
                // PlayerView, then open the session. The empty update block means later
                // recompositions never touch the view.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { ctx ->
                        RR.i("创建播放器视图")
                        val view = LayoutInflater.from(ctx)
                            .inflate(R.layout.activity_exo_player, null)
                        val playerView = view.findViewById<PlayerView>(R.id.exo_player)!!
                        playerModel = PlayerState.buildPlayerModel(
                            this@PipPlayerActivity,
                            scope,
                            playerView
                        )
                        mediaSession = MediaSession(this@PipPlayerActivity, "VideoDownloader").apply {
                            // 设置播放状态和进度
                            setPlaybackState(
                                PlaybackState.Builder()
                                    .setActions(
                                        PlaybackState.ACTION_PLAY or
                                                PlaybackState.ACTION_PAUSE or
                                                PlaybackState.ACTION_SKIP_TO_NEXT or
                                                PlaybackState.ACTION_SKIP_TO_PREVIOUS
                                    )
                                    .setState(PlaybackState.STATE_PLAYING, 0, 1.0f)
                                    .build()
                            )
                            // 关联系统控制回调
                            setCallback(object : MediaSession.Callback() {
                                // Forward to the model, then report STATE_PLAYING with the same
                                // four actions; the reported position stays 0 in every state this
                                // session sets.
                                override fun onPlay() {
                                    playerModel?.playerActionListener?.onPlayClick()
                                    setPlaybackState(PlaybackState.Builder().setActions(
                                        PlaybackState.ACTION_PLAY or
                                                PlaybackState.ACTION_PAUSE or
                                                PlaybackState.ACTION_SKIP_TO_NEXT or
                                                PlaybackState.ACTION_SKIP_TO_PREVIOUS
                                    ).setState(PlaybackState.STATE_PLAYING, 0, 1.0f).build())
                                }

                                // Same as onPlay but reports STATE_PAUSED.
                                override fun onPause() {
                                    RR.i("mediaSession暂停")
                                    playerModel?.playerActionListener?.onPauseClick()
                                    setPlaybackState(PlaybackState.Builder().setActions(
                                        PlaybackState.ACTION_PLAY or
                                                PlaybackState.ACTION_PAUSE or
                                                PlaybackState.ACTION_SKIP_TO_NEXT or
                                                PlaybackState.ACTION_SKIP_TO_PREVIOUS
                                    ).setState(PlaybackState.STATE_PAUSED, 0, 1.0f).build())
                                }

                                // Only forwards; the reported playback state is left as it was.
                                override fun onSkipToNext() {
                                    RR.i("mediaSession下一首")
                                    playerModel?.playerActionListener?.onPlayNext()
                                }

                                override fun onSkipToPrevious() {
                                    RR.i("mediaSession上一首")
                                    playerModel?.playerActionListener?.onPlayPrevious()
                                }
                            })
                            // The session is activated before the controller is attached, and that
                            // controller is built from this session's own token.
                            isActive = true
                            setMediaController(
                                MediaController(
                                    this@PipPlayerActivity,
                                    sessionToken
                                )
                            )
                        }
                        view
                    },
                    update = {
                    }
                )
                // Restarts whenever PlayerState.playItem has a new value at recomposition, copying
                // the item into the model and starting it; while the model is null both calls do
                // nothing.
                LaunchedEffect(PlayerState.playItem) {
                    if (PlayerState.playItem != null) {
                        // Inside run the receiver is the model, so this assigns the model's
                        // playItem, not the activity's field.
                        playerModel?.run {
                            playItem = PlayerState.playItem!!
                        }

                        playerModel?.autoPlay()
                    }
                }
                playerModel?.let { model ->
                    val progress = if (model.duration > 0) {
                        model.currentPosition * 1.0f / model.duration
                    } else {
                        0f
                    }
                    // A 1dp bar pinned to the bottom edge of the window.
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth().height(1.dp).align(alignment = Alignment.BottomCenter)
                    )
                }
            }
        }
        enterPipMode()
    }

    private fun enterPipMode() {
        RR.i("进入画中画模式")
        // Below API 26 no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(16, 9))
                .build()
            // If the request throws, the flag is set before switchPlayer so onStop keeps the
            // shared state for the full player, and a toast shows the request_pip_permission text.
            try {
                enterPictureInPictureMode(params)
            } catch (e: Exception) {
                isSwitchToPlayer = true
                switchPlayer()
                SysKit.toast(LangState.getString(R.string.request_pip_permission))
            }
        }
    }

    /**
     * Set when playback should go back to the full player; read by onResume and onStop.
     */
    private var isSwitchToPlayer = false

    /**
     * Created in the view factory and null until then, so the teardown uses safe calls.
     */
    private var mediaSession: MediaSession? = null

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean,newConfig: Configuration) {
        // Mirrors the current mode into the shared PlayerState.
        PlayerState.pipMode = isInPictureInPictureMode
        // Leaving picture-in-picture sets this flag. When the window is expanded, onResume then
        // hands playback to the full player and finishes, and onStop skips teardown.
        isSwitchToPlayer = !isInPictureInPictureMode
        RR.i("当前是否是画中画模式:$isInPictureInPictureMode ")
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()
        RR.i("画中画 onResume"+isInPictureInPictureMode)
        if (!isInPictureInPictureMode&&isSwitchToPlayer) {
            switchPlayer()
        }
    }

    public fun switchPlayer(){
        // finish comes first so the transition override applies to this closing activity; both
        // branches pass 0 to turn the animation off.
        finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                0
            )
        } else {
            overridePendingTransition(0, 0)
        }
        // The model's item is preferred because the LaunchedEffect may have replaced it; the field
        // covers the case where no model was built.
        var _playItem = playerModel?.playItem ?: playItem
        if(_playItem!=null){
            // Detach the player from this view so the full player's view can take it.
            playerModel?.playerView?.player = null
            PlayerState.playItem = _playItem
            // Before the view has built the model, the player handed in stays in pipData.
            val handedPipData = PlayerState.pipData
            PlayerState.pipData = null
            // The model's fresh snapshot wins; with no model the saved handed value is written
            // back, so the clear above never loses it.
            PlayerState.pipData = playerModel?.buildPipData() ?: handedPipData
            // Stops this model reacting to player events once the full player owns it.
            playerModel?.removePlayerListener()
            // 添加标志，指示PlayerActivity恢复状态
            PlayerState.openPlayer = true
            // Flipped rather than set, so the value differs from before on every call and
            // observers see a change even on repeated hand-offs.
            PlayerState.trigger = !PlayerState.trigger
        }
    }

    override fun onStop() {
        super.onStop()
        RR.i("画中画 onStop:"+isInPictureInPictureMode)
        // Teardown runs only when not handing over. Otherwise the full player would lose the
        // shared player, item and session. A dismissed window stops without finishing here, so it
        // is torn down too.
        if (!isSwitchToPlayer || !isFinishing) {
            RR.i("销毁画中画模式")
            // Order: release the model, detach the view, clear the shared item and pip data, then
            // deactivate and release the session.
            playerModel?.onDestroy()
            playerModel?.playerView?.player = null
            PlayerState.pipData = null
            PlayerState.playItem = null
            mediaSession?.isActive = false
            mediaSession?.release()
        }
    }
    /**
     * Only logs the new UI state.
     */
    override fun onPictureInPictureUiStateChanged(pipState: PictureInPictureUiState) {
        super.onPictureInPictureUiStateChanged(pipState)
        RR.i("画中画 onPictureInPictureUiStateChanged:"+pipState)
    }
}
