/*
 * Draws the full-screen in-app player over the main screen while PlayerState says a player is
 * open. It wires a PlayerView without built-in controls to a PlayerModel that holds playback and
 * UI state. Gestures on the video area, the custom controller and the video list all change that
 * model or call its playerActionListener, and the UI redraws from the model's fields. The model is
 * rebuilt whenever PlayerState.trigger changes, and lifecycle pause and resume are forwarded to
 * it. The picture-in-picture button hands the item over to a separate activity.
 */
package com.torrovia.videolib.components.exoplayer

import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.ui.PlayerView
import com.torrovia.video.R
import com.torrovia.videolib.components.exoplayer.list.playlist.ExoPlayList
import com.torrovia.videolib.components.exoplayer.list.radar.ExoRadarList
import com.torrovia.videolib.components.exoplayer.list.videostate.VideoStateList
import com.torrovia.videolib.components.player.DraggingTime
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.PipPlayerActivity
import com.torrovia.videolib.player.PlayerModel
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.PlayerPref
import kotlinx.coroutines.delay

/**
 * 应用内播放器：PlayerState 打开播放器时盖在主界面之上；
 * 点击画面显示/隐藏控制面板，返回键结束播放
 */
@Composable
fun ExoPlayerEntrance() {
    // Nothing is drawn and no model is built unless a player is open with an item; without a host
    // activity it also gives up.
    if (!PlayerState.openPlayer || PlayerState.playItem == null) return
    val activity = LocalActivity.current ?: return
    val scope = rememberCoroutineScope()
    // One PlayerView lives for the whole composition with its own controls off, because
    // ExoPlayerController draws the controls.
    val playerView = remember { PlayerView(activity).apply { useController = false } }
    // Keyed on PlayerState.trigger, so changing the trigger builds a fresh model on the same view
    // and starts playback at once.
    val model = remember(PlayerState.trigger) {
        PlayerState.buildPlayerModel(activity, scope, playerView).also { it.autoPlay() }
    }
    val listener = model.playerActionListener
    //进入时按设置横屏，关闭时还原（旋转重建时不还原，原方向随 rememberSaveable 保留）
    val orientation = rememberSaveable { activity.requestedOrientation }
    DisposableEffect(Unit) {
        // SENSOR_LANDSCAPE still lets the sensor pick between the two landscape sides.
        if (PlayerPref.enterHorizontalScreen) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        onDispose { if (!activity.isChangingConfigurations) activity.requestedOrientation = orientation }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both model and owner, so a rebuilt model gets its own observer and the old observer
    // is removed.
    DisposableEffect(model, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> model.onPause()
                Lifecycle.Event.ON_RESUME -> model.onResume()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    BackHandler {
        // Back first closes an open video list, and only finishes playback when no list is
        // showing.
        if (model.isShowVideoList) model.showVideoList(false)
        else model.playerActionListener.onFinish(false)
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        val isLandscape = maxWidth > maxHeight
        // This is written during composition. The side list is used only in landscape; in portrait
        // the list is drawn as a bottom overlay instead.
        model.isShowVideoListSide = isLandscape && model.isShowVideoList
        Row(Modifier.fillMaxSize()) {
            // In portrait with the list open, the video keeps the top 34% of the height and the
            // overlay list covers the remaining 66%.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(if (model.isShowVideoList && !isLandscape) 0.34f else 1f)
            ) {
                AndroidView(factory = { playerView }, modifier = Modifier.fillMaxSize())
                // Seek offset gathered by the current horizontal drag. It is kept at this level so
                // the drag handler and the time preview below share it.
                var dragDelta by remember { mutableLongStateOf(0L) } //ms
                //手势：单击显示/隐藏控制面板，双击播放/暂停，长按 3 倍速，横向滑动快进快退，双指缩放；锁定时只响应允许锁定的手势
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(model) {
                            // onPress waits for the finger to lift on every press. If that press
                            // turned on 3x speed by long press, onPress restores model.speed, so
                            // the user's chosen speed returns on release. A single tap that is not
                            // part of a double tap toggles the controller.
                            detectTapGestures(
                                onDoubleTap = {
                                    if (model.can(PlayerPref.doubleClickStartPause, PlayerPref.doubleClickStartPauseEnableLock)) {
                                        // Double tap toggles between play and pause according to
                                        // playWhenReady.
                                        if (model.playWhenReady) listener.onPauseClick() else listener.onPlayClick()
                                    }
                                },
                                onLongPress = {
                                    model.isLongPressing = model.can(PlayerPref.longPressSpeed3x, PlayerPref.longPressSpeed3xEnableLock)
                                    if (model.isLongPressing) model.player.setPlaybackSpeed(3f)
                                },
                                onPress = {
                                    tryAwaitRelease()
                                    if (model.isLongPressing) model.player.setPlaybackSpeed(model.speed)
                                    model.isLongPressing = false
                                },
                            ) {
                                model.isShowController = !model.isShowController
                                // Showing the controller restarts its auto-hide timer.
                                if (model.isShowController) model.reSetHideControllerTime()
                            }
                        }
                        .pointerInput(model) {
                            // A drag start resets the offset and decides once, from the gesture
                            // settings and the lock, whether this drag seeks. A cancel drops the
                            // offset without seeking, and an end seeks to position plus offset,
                            // clamped at 0. With playFastSpeed 1, each dp adds 100 × 2 = 200 ms,
                            // so a 50 dp swipe right moves 10 s forward; a leftward swipe gives
                            // negative amounts and moves back.
                            detectHorizontalDragGestures(
                                onDragStart = {
                                    dragDelta = 0L
                                    model.isJumpPosDragging = model.can(PlayerPref.slideToFastForwardAndBack, PlayerPref.slideToFastForwardAndBackEnableLock)
                                },
                                onDragEnd = {
                                    if (model.isJumpPosDragging) listener.onSeek((model.currentPosition + dragDelta).coerceAtLeast(0L))
                                    model.isJumpPosDragging = false
                                },
                                onDragCancel = { model.isJumpPosDragging = false },
                            ) { _, dragAmount ->
                                //每 dp：慢 100ms，正常 200ms，快 300ms
                                if (model.isJumpPosDragging) dragDelta += (dragAmount.toDp().value * 100 * (OptionsGet.playFastSpeed + 1)).toLong()
                            }
                        }
                        .transformable(
                            rememberTransformableState { zoom, _, _ ->
                                listener.onTransform(playerView.scaleX * zoom, playerView.scaleY * zoom, playerView.translationX, playerView.translationY)
                            },
                            canPan = { false }, //单指滑动留给快进快退
                            enabled = model.can(PlayerPref.enableZoom, PlayerPref.enableZoomLock)
                        )
                )
                // The preview shows the offset and the target in whole seconds. For example, at
                // 5,000 ms with an offset of -8,000 ms it shows -8 and 0, because the target is
                // clamped.
                if (model.isJumpPosDragging) DraggingTime(dragDelta / 1000, (model.currentPosition + dragDelta).coerceAtLeast(0L) / 1000)
                // Keyed on the text, so a new message restarts the 1.5 s timer; once cleared to
                // empty, the effect leaves composition.
                if (model.toastText.isNotEmpty()) LaunchedEffect(model.toastText) { delay(1500L); model.toastText = "" }
                Text(model.toastText, Modifier.align(Alignment.Center), color = Color.White)
                // The controller and the brightness overlay come after the gesture layer, so they
                // get touches first wherever they draw.
                if (model.isShowController) ExoPlayerController(model)
                if (model.isBrightnessMode) ExoBrightnessMode(model)
            }
            if (model.isShowVideoListSide) {
                ExoVideoList(Modifier.fillMaxHeight().fillMaxWidth(0.4f).background(Color.Black), model)
            }
        }
        // The portrait list overlay is drawn after the Row, so it sits on top of the lower part of
        // the screen.
        if (model.isShowVideoList && !isLandscape) {
            ExoVideoList(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.66f)
                    .background(Color.Black),
                model
            )
        }
    }
}

//手势开启，且未锁定或允许锁定时使用
private fun PlayerModel.can(enable: Boolean, enableLock: Boolean) = enable && (!isLock || enableLock)

//按播放来源显示视频列表：0 本地视频，1 播放列表，2 雷达
@Composable
private fun ExoVideoList(modifier: Modifier, model: PlayerModel) {
    // The local and play-list views can switch modes through this callback; the radar list is not
    // given it.
    val onChangeVideoListMode: (Int) -> Unit = { model.videoListMode = it }
    // Any mode other than 0 or 1 shows the radar list.
    when (model.videoListMode) {
        0 -> VideoStateList(modifier, model, onChangeVideoListMode)
        1 -> ExoPlayList(modifier, model, onChangeVideoListMode)
        else -> ExoRadarList(modifier, model)
    }
}

//控制面板（锁定时只有锁定按钮）：锁定、返回、标题、字幕、音频模式、画中画、设置、列表；播放/暂停、上一个/下一个；进度条
@Composable
private fun ExoPlayerController(model: PlayerModel) {
    val listener = model.playerActionListener
    val isShowSubs = remember { mutableStateOf(false) }
    // The subtitle manager is composed along with the controller and opens when isShowSubs becomes
    // true.
    SubsManage(isShowSubs, model)
    if (model.isShowSetting) {
        DisposableEffect(Unit) {
            // While the settings dialog is open, the auto-hide timer is pushed out by 3,600,000 ms
            // (one hour), so the controller does not vanish behind the dialog.
            // HideControllerTimeReset supplies the dispose step that runs when the dialog closes.
            model.reSetHideControllerTime(3600000L)
            HideControllerTimeReset(model)
        }
        AlertDialog(
            onDismissRequest = { model.isShowSetting = false },
            confirmButton = {},
            text = { PlayerSettingContent() }
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
    ) {
        // The lock button is drawn first and raised with zIndex, and the early return below makes
        // it the only control while locked.
        IconButton(onClick = { model.isLock = !model.isLock }, modifier = Modifier.align(Alignment.CenterEnd).zIndex(1f).padding(8.dp)) {
            Icon(painterResource(if (model.isLock) R.drawable.lock_close_24dp_ffffff else R.drawable.lock_open_24dp_ffffff), "lock", tint = Color.White)
        }
        if (model.isLock) return@Box
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.3f)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { listener.onFinish(false) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "back", tint = Color.White)
            }
            Text(
                model.title,
                modifier = Modifier.weight(1f),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            IconButton(onClick = { isShowSubs.value = true }) {
                Icon(painterResource(R.drawable.subtitles), "subtitles", tint = Color.White)
            }
            IconButton(onClick = { AudioPlayBackground.startAudioMode(model) }) {
                Icon(painterResource(R.drawable.audio_mode), "audio mode", tint = Color.White)
            }
            // Hands playback to the picture-in-picture activity. This view lets go of the player
            // and the model's listener is removed. The item and pip data are then stored in
            // PlayerState for the new activity, and closing the in-app player removes this screen.
            IconButton(onClick = {
                model.playerView.player = null
                model.removePlayerListener()
                PlayerState.playItem = model.playItem
                PlayerState.pipData = model.buildPipData()
                PlayerState.openPlayer = false
                model.activity.startActivity(Intent(model.activity, PipPlayerActivity::class.java))
            }) {
                Icon(painterResource(R.drawable.picture_in_picture), "picture in picture", tint = Color.White)
            }
            IconButton(onClick = { model.isShowSetting = true }) {
                Icon(Icons.Default.Settings, "settings", tint = Color.White)
            }
            IconButton(onClick = { model.showVideoList(!model.isShowVideoList) }) {
                Icon(Icons.AutoMirrored.Filled.List, "list", tint = Color.White)
            }
        }
        // The brightness button sits at the left edge, opposite the lock button.
        Box(Modifier.align(Alignment.CenterStart).padding(8.dp)) {
            ExoBrightnessBtn(model)
        }
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { listener.onPlayPrevious() }) {
                Icon(painterResource(R.drawable.skip_previous), "previous", tint = Color.White)
            }
            // Only one of pause or play is shown, chosen by playWhenReady.
            if (model.playWhenReady) {
                IconButton(onClick = { listener.onPauseClick() }, modifier = Modifier.size(56.dp)) {
                    Icon(painterResource(R.drawable.pause), "pause", Modifier.size(48.dp), tint = Color.White)
                }
            } else {
                IconButton(onClick = { listener.onPlayClick() }, modifier = Modifier.size(56.dp)) {
                    Icon(painterResource(R.drawable.play_arrow), "play", Modifier.size(48.dp), tint = Color.White)
                }
            }
            IconButton(onClick = { listener.onPlayNext() }) {
                Icon(painterResource(R.drawable.skip_next), "next", tint = Color.White)
            }
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.3f))
                .padding(horizontal = 8.dp)
        ) {
            // Read once, so the slider value, the seek and the label all use the same duration.
            val duration = model.duration
            // The slider works in fractions: 30,000 ms of 120,000 ms shows 0.25, and dragging to
            // 0.5 seeks to 60,000 ms. With no known duration it sits at 0 and is disabled, which
            // also avoids dividing by zero.
            Slider(
                value = if (duration > 0) (model.currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f,
                onValueChange = {
                    model.reSetHideControllerTime()
                    listener.onSeek((it * duration).toLong())
                },
                enabled = duration > 0,
            )
            // Both times are converted from milliseconds to whole seconds before formatting.
            Text(
                "${(model.currentPosition / 1000).toVideoDurationStr()} / ${(duration / 1000).toVideoDurationStr()}",
                color = Color.White,
                fontSize = 12.sp
            )
        }
    }
}
