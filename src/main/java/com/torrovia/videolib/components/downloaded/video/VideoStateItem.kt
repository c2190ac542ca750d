/*
 * Draws one downloaded video as a card row: an optional checkbox, the thumbnail, name, type tag,
 * size, relative time, external location, export progress and a more-menu. Taps and long presses
 * go through FolderAction's shared check mode. In check mode a tap toggles the video's checked
 * flag; otherwise it starts playback through PlayerState. Every change to the checked flag is
 * followed by calCheckCount on the current folder.
 */
package com.torrovia.videolib.components.downloaded.video

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.player.PlayerState

/**
 * 已下载页的一个视频：缩略图、名称、类型、大小、时间与菜单；点击播放，长按进入多选
 */
@Composable
fun VideoStateItem(videoState: VideoState, width: Int = 120) {
    // Shared by the card and the thumbnail, so tapping either one behaves the same.
    val onClick = {
        if (FolderAction.isCheckMode) {
            videoState.isChecked = !videoState.isChecked
            FolderAction.currentFolderState.calCheckCount()
        } else PlayerState.playVideoState(videoState)
    }
    // A long press always enters check mode and checks this video; it never unchecks, even when
    // check mode is already on.
    Card(Modifier.fillMaxWidth().combinedClickable(onLongClick = {
        FolderAction.isCheckMode = true
        videoState.isChecked = true
        FolderAction.currentFolderState.calCheckCount()
    }, onClick = onClick)) {
        Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (FolderAction.isCheckMode) {
                // Sets the flag to the box's new value instead of toggling it.
                Checkbox(checked = videoState.isChecked, onCheckedChange = {
                    videoState.isChecked = it
                    FolderAction.currentFolderState.calCheckCount()
                })
            }
            Thumb(
                model = videoState.thumbPath, width = width, playPos = videoState.playPos,
                durationSecond = videoState.durationSec, quality = videoState.height.toInt(),
                hidePartNotView = videoState.isView, onThumbClick = onClick
            )
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(videoState.nameState, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 14.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    VideoTypeUI(videoState.videoType)
                    Spacer(Modifier.width(6.dp))
                    Text(videoState.fileSize.toFileSizeStr(), fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(6.dp))
                    CreateTimeUiShort(videoState.downloadEntity.createTime)
                }
                videoState.locationUri?.let { SaveOnUriText(it) }
                // Shown only while isExporting. Progress is read inside a lambda, so updates from
                // the export menu redraw the bar alone.
                if (videoState.isExporting) LinearProgressIndicator({ videoState.exportingProgress }, Modifier.fillMaxWidth())
            }
            // The more-menu is hidden in check mode. It is composed inside the button so the
            // dropdown anchors there, and its expanded state is remembered per item.
            if (!FolderAction.isCheckMode) {
                val expanded = remember { mutableStateOf(false) }
                IconButton(onClick = { expanded.value = true }) {
                    Icon(Icons.Default.MoreVert, null)
                    VideoStateItemMenu(videoState, expanded, true) {}
                }
            }
        }
    }
}
