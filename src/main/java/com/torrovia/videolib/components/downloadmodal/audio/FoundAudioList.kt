/*
 * Shows found audio streams as a scrolling list of cards, each with a play/stop toggle, title,
 * copyable URL, duration, size and a download button. FoundAudioList hands each AudioItem to
 * AudioListItem with the parser's title, which becomes the default file name in the download
 * dialog. Playback state is shared through AudioPlayerEngine.currentAudioItem: a card shows Stop
 * when it holds that item, and leaving the list stops playback if the playing item is one of
 * these. Confirming the dialog renames the item, then on an IO coroutine creates a repository
 * record, saves the chosen location and queues a download task with both.
 */
package com.torrovia.videolib.components.downloadmodal.audio

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowLinkCanCopy
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloadmodal.DownloadConfirmCommon
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.player.audio.AudioPlayerEngine

@Composable
fun FoundAudioList(
    urlParser: UrlParser,
    list: List<AudioItem>,
    listState: LazyListState
) {
    // Stop playback on leave if the playing item belongs to this list
    DisposableEffect(Unit) {
        // Runs when this list leaves composition; audio playing from an item outside the list
        // keeps playing.
        onDispose {
            if (list.contains(AudioPlayerEngine.currentAudioItem)) {
                AudioPlayerEngine.stopAudio()
            }
        }
    }

    LazyColumn(state = listState) {
        // Keying by uuid keeps each card's remembered dialog flag with its own item when the list
        // changes order or size.
        items(list.size, key = { list[it].uuid }) { index ->
            AudioListItem(list[index], urlParser.title)
        }
    }
}

@Composable
private fun AudioListItem(
    audioItem: AudioItem,
    title: String
) {
    // Per-card flag that opens DownloadConfirmCommon; the download button sets it to true, and the
    // dialog receives the same state object.
    val isShowDownload = remember { mutableStateOf(false) }

    DownloadConfirmCommon(
        path = null,
        isShow = isShowDownload,
        defaultName = title,
        mediaType = MediaTypeEnum.Audio,
        onConfirm = { firstFileName, folderName, cloudId, treeUri ->
            audioItem.htmlTitle = firstFileName
            ioLaunch {
                // The record is created before the task because the task needs it; if the chosen
                // name is null, the stream URL is used as the name.
                val videoItem = VideoRepository.addNewDownloadAudio(audioItem, audioItem.htmlTitle ?: audioItem.okUrl.url, folderName, cloudId, treeUri)
                OptionsGet.saveLocationAll(MediaTypeEnum.Audio, cloudId, treeUri, folderName)
                DownloadController.addNewTask(audioItem, videoItem)
            }
            SysKit.toast(LangState.getString(R.string.added_to_download))
        }
    )


    Card (modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The card holding the engine's current item shows Stop and every other card shows
            // Play, so pressing Play on one card hands playback to that item.
            if (AudioPlayerEngine.currentAudioItem == audioItem) {
                IconButton({
                    AudioPlayerEngine.stopAudio()
                }) { Icon(
                    Icons.Filled.Stop,
                    null,
                    modifier = Modifier.size(36.dp)) }
            } else {
                IconButton({
                    AudioPlayerEngine.playAudioItem(audioItem)
                }) {   Icon(
                    Icons.Filled.PlayArrow,
                    null,
                    modifier = Modifier.size(36.dp)) }
            }

            Column(Modifier.weight(1f)) {
                // The title line is left out when htmlTitle is null, so the URL becomes the first
                // line.
                audioItem.htmlTitle?.let { Text(text = it, fontSize = 14.sp, maxLines = 1) }
                ShowLinkCanCopy(url = audioItem.okUrl.url)
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = audioItem.duration.toVideoDurationStr(), fontSize = 12.sp)
                    Spacer(modifier = Modifier.size(8.dp))
                    Text(text = audioItem.fileSize.toFileSizeStr(), color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                }
            }

            // For example, an AudioM3u8 item whose m3u8 is still null gets a disabled button,
            // while an item of any other audio type always has it enabled.
            val enabled = audioItem.audioType != AudioType.AudioM3u8 || audioItem.m3u8 != null
            IconButton({
                isShowDownload.value = true
            }, enabled = enabled) {
                Icon(Icons.Filled.Download, null)
            }
        }

    }

}
