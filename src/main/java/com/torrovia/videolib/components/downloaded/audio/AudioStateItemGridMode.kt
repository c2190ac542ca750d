/*
 * Draws one downloaded audio file as a square grid card. The top half holds a centred play or stop
 * button, and the middle shows the name. Below that, a row shows the source icon, the duration and
 * an overflow menu, and a last row shows the creation time and file size. Clicks, long clicks,
 * playback and check changes go to AudioAction. FolderAction.isCheckMode switches the card between
 * normal mode and check mode, which hides the menu, dims checked items and overlays a checkbox.
 */
package com.torrovia.videolib.components.downloaded.audio

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.components.downloaded.part.PartNotView
import com.torrovia.videolib.components.downloaded.video.CreateTimeUiShort
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.user_action.audio.AudioAction
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.audio.AudioPlayerEngine
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import com.torrovia.video.R

@Composable
fun AudioStateItemGridMode(audioState: AudioState) {

    val drop = remember { mutableStateOf(false) }
    // LocalActivity.current can be null, so a plain click does nothing unless an activity is
    // present, while a long click needs no activity.
    val activity = LocalActivity.current
    Card(
        modifier = Modifier
            .combinedClickable (
                onLongClick = { AudioAction.onAudioLongClick(audioState)},
                onClick = { if(activity != null) AudioAction.onAudioClick(activity, audioState)}
            ),
    ) {
        // Checked items are dimmed while in check mode
        val modifierInside = if(FolderAction.isCheckMode && audioState.isChecked) Modifier.alpha(0.5f) else Modifier
        // The Box stacks the column with the checkbox and PartNotView, which come later and so
        // draw on top of it.
        Box() {
            // aspectRatio(1f) gives the card a height equal to its width. The dimming modifier
            // applies only to this column, so the checkbox overlay keeps full opacity.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .then(modifierInside)
            ) {
                // This box and the name Text each have weight(1f), so they split equally the
                // height left after the two fixed rows are measured.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    // The check uses ==, so AudioState's equals decides whether this card counts
                    // as the one playing and shows stop instead of play.
                    if (audioState == AudioPlayerEngine.currentAudioState) {
                        IconButton(
                            content = {
                                Icon(
                                    Icons.Default.Stop,
                                    contentDescription = null,
                                )
                            },
                            onClick = { AudioAction.onStopAudio() },
                            modifier = Modifier.align(Alignment.Center),
                        )
                    } else {
                        IconButton(
                            content = {
                                Icon(
                                    Icons.Default.PlayArrow,
                                    contentDescription = null,
                                )
                            },
                            onClick = { AudioAction.onPlayAudio(audioState) },
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                }
                // The name is limited to two lines inside its weighted half of the free height.
                Text(
                    text = audioState.nameState,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    maxLines = 2
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(
                        modifier = Modifier.width(8.dp)
                    )
                    WebIcon(audioState.fromUrl)
                    Spacer(
                        modifier = Modifier.width(8.dp)
                    )
                    // A trailing space is added to the formatted duration to separate it from the
                    // weighted spacer and the menu button.
                    Text(
                        text = audioState.downloadEntity.durationSec.toVideoDurationStr() + " ",
                        fontSize = 12.sp
                    )
                    // The weighted spacer takes up the row's free width, which pushes the menu
                    // button to the end of the row.
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    // This state holds whether the menu is open. The button sets it to true, and
                    // AudioStateItemMenu receives the same state object.
                    val drop = remember { mutableStateOf(false) }
                    // In check mode the overflow button and its menu are left out entirely, so
                    // only the checkbox takes input on the item.
                    if(!FolderAction.isCheckMode) {
                        IconButton(
                            onClick = { drop.value = true },
                        ) {
                            Icon(
                                imageVector = Icons.Default.MoreVert,
                                contentDescription = null
                            )
                            // The menu is composed inside the button's content and gets the drop
                            // state along with the item it acts on.
                            AudioStateItemMenu(drop, audioState)
                        }
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The creation time and the size share one row, with the size shown in the
                    // theme's primary colour.
                    CreateTimeUiShort(audioState.downloadEntity.createTime)
                    Text(
                        text = audioState.fileSize.toFileSizeStr(),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp
                    )
                }
            }
            // The checkbox sits at the top start over the square area with 8dp padding, and it is
            // drawn only in check mode.
            if(FolderAction.isCheckMode) {
                val checked = audioState.isChecked
                // Its state comes from audioState.isChecked, and each toggle goes to
                // AudioAction.onCheckedChange with the new value.
                Checkbox(
                    checked = checked,
                    onCheckedChange = { AudioAction.onCheckedChange(audioState, it) },
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                )
            }
            // PartNotView is drawn last for items whose isView is false, so it sits above the
            // other content of the card.
            if(!audioState.isView) {
                PartNotView()
            }
        }
    }
}

/**
 * Composable lambda that draws the pause drawable at 24dp with no content description.
 */
private val pauseIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.pause_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

/**
 * Composable lambda that draws the play drawable at 24dp with no content description.
 */
private val playIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.play_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}
