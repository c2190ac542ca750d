/*
 * Renders one row for a video: a play icon that reports the item through onPlayClick, then a
 * button area whose content follows the item's download progress. If a download id is known, from
 * the collected flow or from a completed task, the area shows a play button for the stored video
 * state. A live task that is not deleted shows download progress. Otherwise a download picker is
 * offered, and it reports additions through onAddedDownload.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.components.common.OneKeyDownloadVideoForQualityUi
import com.torrovia.videolib.components.common.PlayVideoBtn
import com.torrovia.videolib.components.radar.PlayVideoIcon
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.entity.DlStatus

@Composable
fun DownloadPlayBtn(
    urlParser: UrlParser,
    onPlayClick: (videoItem: VideoItem) -> Unit,
    onPlayVideoState: (videoState: VideoState) -> Unit,
    onAddedDownload: () -> Unit,
    videoItem: VideoItem) {
    // When childVideoList is set, the child at videoIndex is the one whose download is shown, so
    // videoIndex must lie within that list; the icon and the progress view still receive the
    // parent item.
    val realVideoItem = videoItem.childVideoList?.let { it[videoItem.videoIndex] } ?: videoItem
    Row(modifier = Modifier.padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        PlayVideoIcon { onPlayClick(videoItem) }
        // Zero width plus weight 1 lets the box take whatever row width the icon leaves.
        Box(modifier = Modifier
            .padding(start = 2.dp, end = 4.dp)
            .width(0.dp)
            .weight(1f)) {
            val downloadingTask = realVideoItem.downloadingTask
            // The collected id wins; a task whose stop status is Complete supplies its downloadId
            // only while the flow holds null.
            val downloadedId = realVideoItem.downloadedId.collectAsState().value
                ?: if(downloadingTask?.stopFlag?.dlStatus == DlStatus.Complete) downloadingTask.downloadId else null
            if(downloadedId != null) {
                // Looked up per item and id and kept across recompositions; a null result is
                // looked up again on the next recomposition and shows nothing meanwhile.
                val videoState = remember(realVideoItem, downloadedId) { VideoRepository.getVideoState(downloadedId) }
                    ?: VideoRepository.getVideoState(downloadedId)
                videoState?.let {
                    PlayVideoBtn(modifier = Modifier.fillMaxWidth(),
                        videoItemParent = realVideoItem,
                        videoState = it)
                }
            } else if(downloadingTask != null && downloadingTask.stopFlag.dlStatus != DlStatus.Delete) {
                Downloading(videoItem)
            } else {
                // This branch is reached with no id and either no task or a task marked Delete, so
                // a deleted task is dropped before the picker is shown.
                realVideoItem.downloadingTask?.let {  realVideoItem.downloadingTask = null }
                OneKeyDownloadVideoForQualityUi(videoItem) { onAddedDownload() }
            }
        }
    }
}
