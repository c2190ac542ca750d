/*
 * Draws the mini bar shown during audio-only background playback, a round thumbnail that spins
 * while playing, and a helper that turns a position into a progress fraction. ExoPlayerAudioMode
 * checks AudioPlayBackground.isAudioMode on each composition and draws nothing when it is false.
 * Tapping the bar calls enterVideoMode to switch back.
 */
package com.torrovia.videolib.components.exoplayer.audiomode

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrovia.videolib.player.audiomode.AudioPlayBackground

/**
 * 音频模式（后台播放本地视频的声音）时的迷你播放条；点击回到视频模式
 */
@Composable
fun ExoPlayerAudioMode() {
    if (!AudioPlayBackground.isAudioMode) return
    // The full-size Box is there so the card can be aligned to the bottom edge above whatever is
    // drawn behind it.
    Box(modifier = Modifier.fillMaxSize()) {
        Card(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(8.dp)
                .clickable { AudioPlayBackground.enterVideoMode() },
            colors = CardDefaults.cardColors().copy(
                containerColor = Color(0xFF333333),
                contentColor = Color.White
            ),
            content = `ComposableSingletons$AudioModeKt`.lambda_1
        )
    }
}

//播放时旋转的圆形缩略图
@Composable
fun RotatingThumbnail(thumbPath: String, isPlaying: Boolean) {
    // The transition keeps running while paused and only the applied angle is forced to 0f, so on
    // resume the image jumps to the angle the animation has reached.
    val transition = rememberInfiniteTransition(label = "thumb")
    // One turn takes 8000 ms at constant speed, so after 2000 ms the angle is 90f; Restart jumps
    // from 360f back to 0f, which looks seamless on a circle.
    val angle = transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(8000, easing = LinearEasing), RepeatMode.Restart),
        label = "angle"
    )
    AsyncImage(
        model = thumbPath,
        contentDescription = null,
        modifier = Modifier
            .size(36.dp)
            .rotate(if (isPlaying) angle.value else 0f)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}

//播放进度 0..1
fun calculateProgress(pos: Long, dur: Long): Float {
    // A zero or negative duration gives 0f instead of a division; otherwise pos 30000 and dur
    // 120000 give 0.25f, and a position past the end is clamped to 1f.
    if (dur <= 0L) return 0f
    return (pos.toFloat() / dur).coerceIn(0f, 1f)
}
