/*
 * Draws a mini player card for the audio that AudioPlayerEngine is currently playing. The top row
 * holds the title and the previous, play/pause, next and close buttons; the bottom row holds the
 * elapsed time, a seek slider and the total time. All playback state is read from the
 * AudioPlayerEngine singleton, and every button sends its action back to it. The composable itself
 * keeps only the flag that opens the list, which the title click sets and GlobalAudioModel reads.
 */
package com.torrovia.videolib.components.audio_player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.audio.AudioPlayerEngine

/**
 * 全局音频小播放条：正在播放已下载音频时显示；点名称打开当前文件夹的音频列表
 */
@Composable
fun GlobalAudioPlayer(modifier: Modifier) {
    // Remembered so the flag survives recomposition; it is the only state this card owns.
    val isShowList = remember { mutableStateOf(false) }
    // Composed before the null check, so it stays in the composition on every pass, even when no
    // audio state exists.
    GlobalAudioModel(isShowList)
    // When there is no current audio, the whole card is skipped and nothing is drawn.
    val audioState = AudioPlayerEngine.currentAudioState ?: return
    Card(modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.padding(horizontal = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    audioState.nameState, Modifier.weight(1f).clickable { isShowList.value = true },
                    maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 14.sp
                )
                IconButton(onClick = { AudioPlayerEngine.playPre() }) { Icon(Icons.Default.SkipPrevious, null) }
                // isPlaying picks both the action and the icon, so one button toggles between
                // pause and resume.
                IconButton(onClick = {
                    if (AudioPlayerEngine.isPlaying) AudioPlayerEngine.pauseAudio(true) else AudioPlayerEngine.resumeAudio()
                }) { Icon(if (AudioPlayerEngine.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, null) }
                IconButton(onClick = { AudioPlayerEngine.playNext() }) { Icon(Icons.Default.SkipNext, null) }
                IconButton(onClick = { AudioPlayerEngine.stopAudio() }) { Icon(Icons.Default.Close, null) }
            }
            // Read once so the slider and the total-time label use the same value; both labels
            // divide by 1000 before formatting, so 125000 is passed as 125.
            val duration = AudioPlayerEngine.duration
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text((AudioPlayerEngine.position / 1000).toVideoDurationStr(), fontSize = 11.sp)
                // The slider works on a 0..1 fraction. For example, position 30000 with duration
                // 120000 gives 0.25, and dragging to 0.5 seeks to 60000. A duration of 0 shows 0f
                // instead of dividing by zero, and any drag then seeks to 0.
                Slider(
                    value = if (duration > 0) AudioPlayerEngine.position.toFloat() / duration else 0f,
                    onValueChange = { AudioPlayerEngine.onSeekTo((it * duration).toLong()) },
                    modifier = Modifier.weight(1f).padding(horizontal = 4.dp)
                )
                Text((duration / 1000).toVideoDurationStr(), fontSize = 11.sp)
            }
        }
    }
}
