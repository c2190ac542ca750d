/*
 * Renders one downloaded audio entry as a card and formats playback times. AudioStateItem reads an
 * AudioState and sends taps, long presses, checkbox changes and play or stop presses to
 * AudioAction. FolderAction.isCheckMode decides whether a checkbox or an overflow menu is shown.
 * The play/stop button depends on whether the entry equals AudioPlayerEngine.currentAudioState.
 * AudioSeekTime turns a millisecond position into a duration label, and two private lambdas supply
 * the pause and play icons.
 */
package com.torrovia.videolib.components.downloaded.audio

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.downloaded.part.PartNotView
import com.torrovia.videolib.components.downloaded.video.CreateTimeUiShort
import com.torrovia.videolib.components.downloaded.video.SaveOnUriText
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.components.text.AudioTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.user_action.audio.AudioAction
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.ext.toPercentIntStr
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.audio.AudioPlayerEngine
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource

/**
 * Card for one AudioState; a tap needs a non-null activity, and passing enableLongClick = false
 * keeps the long-press handler attached but makes it do nothing.
 */
@Composable
fun AudioStateItem(audioState:AudioState,enableLongClick:Boolean=true){
    // Can be null when the composable is not hosted in an activity; a tap is then ignored.
    val activity= LocalActivity.current
    // The trailing lambda after the combinedClickable arguments is its onClick handler.
    Card(modifier = Modifier.combinedClickable(onLongClick = {
        if(enableLongClick){
            AudioAction.onAudioLongClick(audioState)
        }
    }){
        activity?.let {
            AudioAction.onAudioClick(it,audioState)
        }
    }){
        Box{
            Row {
                // Check mode adds a checkbox here and hides the menu button below, so the two
                // never appear together.
                if(FolderAction.isCheckMode){
                    Spacer(Modifier.width(8.dp))
                    Checkbox(checked = audioState.isChecked, onCheckedChange = {checked->
                        AudioAction.onCheckedChange(audioState,checked)
                    })
                }
                Column{
                    Row (verticalAlignment = Alignment.CenterVertically) {
                        // Compared with ==, so the match follows AudioState's equality; a matching
                        // entry shows the pause icon and stops playback, any other shows the play
                        // icon and starts this entry.
                        if(audioState==AudioPlayerEngine.currentAudioState){
                            IconButton(onClick = {
                                AudioAction.onStopAudio()
                            }) {
                                stopAudioIcon()
                            }
                        }else{
                            IconButton(onClick = {
                                AudioAction.onPlayAudio(audioState)
                            }) {
                                playAudioIcon()
                            }
                        }
                        // Weight 1f gives the title all leftover width, keeping the menu button at
                        // the row's end; long names wrap to at most two lines.
                        Text(modifier = Modifier.weight(1f),
                            text = audioState.nameState,
                            fontSize = 13.sp,
                            maxLines = 2)
                        // remember is called whether or not check mode is on, so the open flag
                        // survives while the menu button is hidden.
                        val isShowMenu= remember { mutableStateOf(false) }
                        if(!FolderAction.isCheckMode){
                            IconButton(onClick = {
                                isShowMenu.value=true
                            }) {
                                Icon(imageVector = Icons.Default.MoreVert, contentDescription = null )
                                // Composed inside the button content and given the same state
                                // object the button sets to true.
                                AudioStateItemMenu(isShowMenu,audioState)
                            }
                        }
                    }
                    Row (verticalAlignment = Alignment.CenterVertically) {
                        Spacer(Modifier.width(8.dp))
                        WebIcon(audioState.fromUrl)
                        Spacer(Modifier.width(8.dp))
                        AudioTypeUI(audioState.audioType)
                        Spacer(Modifier.width(8.dp))
                        // durationSec is in seconds, matching what AudioSeekTime passes after
                        // dividing milliseconds by 1000.
                        Text(text = audioState.durationSec.toVideoDurationStr()+" ",
                            fontSize = 12.sp)
                        Spacer(Modifier.width(8.dp))
                        Text(text = audioState.fileSize.toFileSizeStr(),
                            fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                        // Weighted spacer pushes the creation time to the right edge.
                        Spacer(Modifier.weight(1f))
                        CreateTimeUiShort(audioState.downloadEntity.createTime)
                    }
                    // The save-location row appears only when locationUri is non-null.
                    audioState.locationUri?.let {
                        Row{
                            Spacer(Modifier.width(8.dp))
                            SaveOnUriText(it)

                        }
                    }
                    Row (modifier= Modifier.padding(horizontal = 12.dp)){
                        // Converting and exporting labels are independent checks, so both can show
                        // side by side.
                        if(audioState.isConverting){
                            Text("${LangState.getString(R.string.converting)}[${audioState.convertingProgress.toPercentIntStr()}]",
                                color = colorWarn,
                                fontSize = 12.sp)
                        }
                        if(audioState.isExporting){
                            Text("${LangState.getString(R.string.exporting_video)}:[${audioState.exportingProgress.toPercentIntStr()}]",
                                color = colorWarn,
                                fontSize = 12.sp)
                        }
                    }
                }
            }
            // Composed after the Row inside the Box, so PartNotView draws on top of the card
            // content when the entry is not viewed.
            if(!audioState.isView){
                PartNotView(null)
            }
        }
    }
}
/**
 * Integer division truncates, e.g. 65999 ms gives 65 seconds; a null color falls back to the
 * current content color at 70% alpha, and the label keeps at least 40dp of width.
 */
@Composable
fun AudioSeekTime(timeMs:Long,color: Color?=null){
    Text(text = (timeMs / 1000).toVideoDurationStr(),
         modifier = Modifier.widthIn(min = 40.dp),
         fontSize = 12.sp, color = color?:LocalContentColor.current.copy(alpha = 0.7f))
}

/**
 * Held as a composable lambda and invoked inside the IconButton; shows the pause drawable at 24dp
 * while this entry is the current one.
 */
private val stopAudioIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.pause_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

/**
 * Same shape as stopAudioIcon but with the play drawable, used for every entry that is not the
 * current one.
 */
private val playAudioIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.play_circle_24dp_ffffff),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}
