/*
 * Builds the background audio player card from the shared AudioPlayBackground object, reading its
 * current video state, play flag, position and duration. Taps are sent back to it through pause,
 * resume and stopBackgroundPlay. The lambda runs inside a ColumnScope given by its caller and
 * keeps no state of its own, so what it shows depends on the values it reads from
 * AudioPlayBackground each time it composes.
 */
package com.torrovia.videolib.components.exoplayer.audiomode

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.player.audiomode.AudioPlayBackground

/**
 * Being a Kotlin object, it initialises lambda_1 once, and every caller shares that single
 * instance.
 */
object `ComposableSingletons$AudioModeKt` {
    // Card content of the background audio player: thumbnail, title, play/pause/close buttons and progress bar.
    internal val lambda_1: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val iconColor = Color.White
                    // Null when either currentVideoState or its thumbPath is null; in that case a
                    // fixed play_arrow icon takes the thumbnail's place.
                    val thumbPath = AudioPlayBackground.currentVideoState?.thumbPath
                    Spacer(Modifier.width(4.dp))
                    if (thumbPath != null) {
                        RotatingThumbnail(thumbPath, AudioPlayBackground.isPlaying)
                    } else {
                        Icon(
                            painter = painterResource(R.drawable.play_arrow),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = iconColor
                        )
                    }
                    Spacer(Modifier.width(4.dp))
                    // weight(1f) gives the title whatever width is left after the fixed 24dp
                    // icons, so the buttons stay on screen while long names are cut at two lines.
                    // The fixed fallback string shows when there is no current state or no name.
                    Text(
                        text = AudioPlayBackground.currentVideoState?.nameState
                            ?: "\u8fdb\u5165\u89c6\u9891\u6a21\u5f0f",
                        modifier = Modifier.weight(1f),
                        color = iconColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // Only one of the pause and resume buttons is shown, chosen by isPlaying, and
                    // it offers the opposite action. For example, while playing, the pause icon
                    // shows and its tap calls pause().
                    if (AudioPlayBackground.isPlaying) {
                        IconButton(onClick = { AudioPlayBackground.pause() }) {
                            Icon(
                                painter = painterResource(R.drawable.pause_circle_24dp_ffffff),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = iconColor
                            )
                        }
                    } else {
                        IconButton(onClick = { AudioPlayBackground.resume() }) {
                            Icon(
                                painter = painterResource(R.drawable.play_circle_24dp_ffffff),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = iconColor
                            )
                        }
                    }
                    // Stop is offered in both play states, next to the pause or resume button.
                    IconButton(onClick = { AudioPlayBackground.stopBackgroundPlay() }) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "close",
                            modifier = Modifier.size(24.dp),
                            tint = iconColor
                        )
                    }
                }
                // The bar is hidden until both values are above zero, for example at the start,
                // before position moves past 0. This also means calculateProgress is never called
                // with a zero duration.
                if (AudioPlayBackground.duration > 0L && AudioPlayBackground.position > 0L) {
                    val progress = calculateProgress(AudioPlayBackground.position, AudioPlayBackground.duration)
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth().height(1.dp)
                    )
                }
            }
        }
    }
}
