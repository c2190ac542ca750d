/*
 * Draws one row of the downloading list for video or audio tasks. Both public entries feed
 * DownloadingItemRow with a thumbnail (or none), a fallback icon and a type tag. The row reads the
 * stop flag and progress from the item's downloadingTask. statusText turns status, stop reason and
 * link validity into one localized label. Tapping the card or the more button opens the same
 * DownloadingItemMenu.
 */
package com.torrovia.videolib.components.downloading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.color.colorFail
import com.torrovia.videolib.components.downloading.menu.DownloadingItemMenu
import com.torrovia.videolib.components.text.AudioTypeUI
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.ext.toPercentIntStr

/**
 * 下载中列表的一个视频任务
 */
@Composable
fun DownloadingVideoItem(item: DownloadItem, videoItem: VideoItem) {
    // The task's own thumbnail path is used first; the VideoItem's display model is used only when
    // that path is empty.
    val thumb = item.downloadingTask.thumbBox.path.ifEmpty { videoItem.thumbDisplayModel }
    DownloadingItemRow(item, thumb, R.drawable.videocam) { VideoTypeUI(item.downloadingTask.videoType) }
}

/**
 * 下载中列表的一个音频任务
 */
@Composable
fun DownloadingAudioItem(item: DownloadItem, audioItem: AudioItem) {
    // A null thumbnail makes the row show the audiotrack icon.
    DownloadingItemRow(item, null, R.drawable.audiotrack) { AudioTypeUI(audioItem.audioType) }
}

//缩略图、名称、类型、状态、进度与大小；点击或更多按钮打开任务菜单
@Composable
private fun DownloadingItemRow(item: DownloadItem, thumb: String?, iconRes: Int, typeTag: @Composable () -> Unit) {
    val dlTask = item.downloadingTask
    val stopFlag = dlTask.stopFlag
    val progress = dlTask.downloadProgress
    val expandedMenu = remember { mutableStateOf(false) }
    // The card and the more button set the same flag. The menu is composed inside the button, so
    // it anchors there.
    Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).clickable { expandedMenu.value = true }) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(width = 96.dp, height = 54.dp).clip(RoundedCornerShape(4.dp)), contentAlignment = Alignment.Center) {
                // A null or empty thumbnail shows the icon. Otherwise Coil loads the image,
                // cropped to fill the 96x54 box.
                if (thumb.isNullOrEmpty()) Icon(ImageVector.vectorResource(iconRes), null, Modifier.size(32.dp))
                else AsyncImage(thumb, null, contentScale = ContentScale.Crop)
            }
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(dlTask.showName, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 13.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    typeTag()
                    Spacer(Modifier.width(6.dp))
                    // The fail color depends only on the Err stop reason, whatever the status is.
                    Text(
                        statusText(stopFlag.dlStatus, stopFlag.stopReason, stopFlag.isLinkInvalid.value),
                        fontSize = 12.sp,
                        color = if (stopFlag.stopReason == StopReason.Err) colorFail else MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(progress.percent.toPercentIntStr(), fontSize = 12.sp)
                }
                LinearProgressIndicator({ progress.percent }, Modifier.fillMaxWidth().padding(vertical = 2.dp))
                Row {
                    // When the total size is known (> 0) the text reads downloaded/total; with a
                    // total of 0 it shows only the downloaded size.
                    val size = if (progress.total > 0) progress.hasDownload.toFileSizeStr() + "/" + progress.total.toFileSizeStr()
                    else progress.hasDownload.toFileSizeStr()
                    Text(size, fontSize = 11.sp, modifier = Modifier.weight(1f))
                    // Speed is shown only while the status is Downloading.
                    if (stopFlag.dlStatus == DlStatus.Downloading) Text(progress.speed.toFileSizeStr() + "/s", fontSize = 11.sp)
                }
            }
            IconButton(onClick = { expandedMenu.value = true }) {
                Icon(Icons.Default.MoreVert, null)
                DownloadingItemMenu(expandedMenu, item)
            }
        }
    }
}

/**
 * Checks run in order. An invalid link wins over any status; for example, Stop with Err and an
 * invalid link gives link_invalid. A stop caused by NotWifi or Err gets its own label, other stops
 * get the generic one, and any status not listed falls back to wait.
 */
private fun statusText(status: DlStatus, stopReason: StopReason, linkInvalid: Boolean): String = LangState.getString(
    when {
        linkInvalid -> R.string.link_invalid
        status == DlStatus.Stop && stopReason == StopReason.NotWifi -> R.string.wait_wifi
        status == DlStatus.Stop && stopReason == StopReason.Err -> R.string.download_status_error
        status == DlStatus.Stop -> R.string.download_status_stop
        status == DlStatus.Stopping -> R.string.download_status_stopping
        status == DlStatus.Downloading -> R.string.download_status_downloading
        status == DlStatus.Converting -> R.string.converting
        status == DlStatus.Complete -> R.string.download_status_complete
        else -> R.string.download_status_wait
    }
)
