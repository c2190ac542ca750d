/*
 * Holds pieces of the download sheet for a parsed page: the video/audio tab row, a card for an mp4
 * whose details could not be read, a site-support request button, and a progress bar for the
 * selected quality. It also holds two task builders, one for adding to the play list and one for
 * starting the radar. Tab counts come from UrlParser's found lists and the bar reads the
 * DownloadingTask attached to a VideoItem, so both follow those objects.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.ext.toPercentIntStr
import com.torrovia.videolib.kit.EmailKit
import com.torrovia.videolib.kit.withMain
import kotlinx.coroutines.CoroutineScope

//视频/音频两个标签，带数量
@Composable
fun DownloadModalTabRow(urlParser: UrlParser, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // Index 0 is the video tab and index 1 the audio tab, matching the index passed to onSelect.
    val titles = listOf(
        LangState.getString(R.string.video) + "(${urlParser.foundVideoList.size})",
        LangState.getString(R.string.audio) + "(${urlParser.audioParser.audioList.size})"
    )
    TabRow(selectedTabIndex = selectedIndex) {
        titles.forEachIndexed { index, title ->
            Tab(selected = selectedIndex == index, onClick = { onSelect(index) }, text = { Text(title) })
        }
    }
}

//没有读到视频信息的 mp4：显示链接，可以试播
@Composable
fun FoundVideoItemMp4NoInfo(item: VideoItem, onPlayClick: (VideoItem) -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(LangState.getString(R.string.video_info_not_found_but_try_download), fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.outline)
                // The raw link is shown because no title or size is known for this item.
                FoundLink(item.okUrl.url)
            }
            IconButton(onClick = { onPlayClick(item) }) { Icon(Icons.Default.PlayArrow, null) }
        }
    }
}

//请求支持当前网站：发邮件给开发者
@Composable
fun RequestSupportUrl(currentUrl: String) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The current page address and the request text are handed to EmailKit as the feedback
        // content.
        TextButton(onClick = {
            EmailKit.sendFeedback(currentUrl, LangState.getString(R.string.request_website_support))
        }) { Text(LangState.getString(R.string.request_website_support), fontSize = 12.sp) }
    }
}

//下载中的进度条(选中的清晰度的任务)
@Composable
fun Downloading(videoItem: VideoItem) {
    // With several qualities, the child at videoIndex is shown. An out-of-range index or a missing
    // child list falls back to the item itself.
    val item = videoItem.childVideoList?.getOrNull(videoItem.videoIndex) ?: videoItem
    // No task means nothing is downloading, so nothing is drawn.
    val task = item.downloadingTask ?: return
    val percent = task.downloadProgress.percent
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The lambda form lets the bar read percent when it draws.
        LinearProgressIndicator({ percent }, Modifier.weight(1f))
        Text(percent.toPercentIntStr(), Modifier.padding(start = 4.dp), fontSize = 12.sp)
    }
}

@Composable
fun ProgressContainedComponent(radius: Dp, strokeWidth: Dp) {
    // The indicator is sized by diameter, so a radius of 12dp gives a 24dp box.
    CircularProgressIndicator(Modifier.size(radius * 2), strokeWidth = strokeWidth)
}

/**
 * Returns the work instead of running it, so the timestamp is taken when the caller runs the
 * lambda, not when it is built.
 */
fun addToPlayListTask(videoItem: VideoItem): suspend CoroutineScope.() -> Unit = {
    PlayListState.addPlaylist(videoItem, System.currentTimeMillis(), true)
}

//对这个视频的网页做雷达深度嗅探
suspend fun webRadarIconTask(urlParser: UrlParser, inject: HideWebViewState.WebViewInject?, videoItem: VideoItem) {
    // Without a web view injection the radar has nothing to run in, so the call does nothing.
    if (inject == null) return
    // Starting the radar is switched to the main thread, so this function can be called from any
    // coroutine.
    withMain { RadarState.startForPlayListVideoItem(videoItem, inject) }
}
