/*
 * Builds the radar screen's list row, its failure summary row and two dialogs. A Link carries
 * StateFlows for the found VideoItem and for its LinkStatus; the row collects both and picks what
 * to show from them. RadarItem supplies the full link list and the bulk retry, and TaskController
 * holds how many pages the radar may load at once. Both dialogs follow one pattern: a caller-owned
 * show flag, an early return while it is false, and local state rebuilt each time the dialog
 * opens.
 */
package com.torrovia.videolib.components.radar

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowLinkCanCopy
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItemNameType
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.LinkStatus
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.TaskController
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.pref.OptionsGet

/**
 * One link of the radar list: thumbnail (a tap previews the found video), name, link, and then the
 * found video's tags with title choice and download, or the link's progress, or its failure with
 * retry and ignore.
 */
@Composable
fun RadarLinkItem(
    link: Link,
    onWebClick: () -> Unit,
    onResourceClick: (VideoState) -> Unit,
    onResumeClick: () -> Unit,
    onParamsChange: (VideoItemNameType, Int) -> Unit
) {
    // Both flows are collected so that the row redraws when the link finds its video or changes
    // status.
    val videoItem = link.videoItem.collectAsState().value
    val status = link.status.collectAsState().value
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(4.dp), verticalAlignment = Alignment.Top) {
            // A local thumbnail from the found video takes precedence over the page's image URL.
            // The same placeholder covers both loading and failure.
            AsyncImage(
                model = videoItem?.thumbPath ?: link.imgUrl,
                contentDescription = null,
                modifier = Modifier
                    .width(90.dp)
                    .aspectRatio(4f / 3f)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onWebClick),
                placeholder = painterResource(R.drawable.video_thumb_place_holder),
                error = painterResource(R.drawable.video_thumb_place_holder),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(4.dp))
            Column(Modifier.weight(1f)) {
                // The name falls back from the video's file name to the page h1 and then to the
                // raw URL, so a link with no video and no h1 shows its URL.
                Text(
                    videoItem?.fileName?.value ?: link.h1 ?: link.url,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                ShowLinkCanCopy(link.url, 1)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A found video takes priority over status, so an ended link that has a video
                    // shows its controls, not the failure. A running link with no video shows a
                    // spinner, and any other status leaves this row empty.
                    if (videoItem != null) {
                        VideoTypeUI(videoItem.videoType)
                        // A quality of 0 or less is treated as unknown and gets no tag.
                        if (videoItem.quality > 0) {
                            Spacer(Modifier.width(4.dp))
                            QualityUi(videoItem.quality)
                        }
                        // The weighted spacer pushes the title and download buttons to the end of
                        // the row.
                        Spacer(Modifier.weight(1f))
                        // showAlways is false here, so the title button hides when there is
                        // nothing but the page title to choose.
                        RadarRadarSwapTitleIcon(videoItem, false, onParamsChange)
                        DownloadIcon(videoItem, link.linkBaseDir, onResourceClick)
                    } else if (status == LinkStatus.END) {
                        // The task can be null, and then no 429 marker is shown.
                        val task = link.task
                        Text(
                            LangState.getString(R.string.video_extraction_failed),
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp
                        )
                        // Only HTTP 429 gets a marker; any other failure code shows just the text.
                        if (task?.httpCode == 429) RadarErr429Icon(Modifier.padding(start = 4.dp))
                        Spacer(Modifier.weight(1f))
                        // Retry goes through onResumeClick for this single link, unlike the bulk
                        // retry in RadarResumeRow.
                        IconButton(onClick = onResumeClick) { Icon(Icons.Filled.Refresh, LangState.getString(R.string.retry)) }
                        IgnoreIcon(link)
                    } else if (status == LinkStatus.RUNNING) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    }
                }
            }
        }
    }
}

/** "Failures: n" with a button that puts every failed link back in the queue. */
@Composable
fun RadarResumeRow(radarItem: RadarItem, failCount: Int) {
    // failCount comes from the caller and is only displayed; the button retries through the
    // RadarItem itself.
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            LangState.getString(R.string.failures_count, failCount.toString()),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error
        )
        TextButton(onClick = { radarItem.resumeAllFailTask() }) {
            Text(LangState.getString(R.string.retry))
        }
    }
}

/**
 * Premium: lists the videos the radar found, all ticked; Download queues the ticked ones with the
 * last used folder and location.
 */
@Composable
fun RadarMultiDownload(show: MutableState<Boolean>, radarItem: RadarItem) {
    if (!show.value) return
    // Recomputed on every composition, and only links that already hold a video appear. For
    // example, 5 links of which 3 found videos give 3 rows.
    val found = radarItem.allLinkList.collectAsState().value.filter { it.videoItem.value != null }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(LangState.getString(R.string.multi_download)) },
        text = {
            LazyColumn {
                // Keyed by uuid so that rows keep their identity when the list changes.
                items(found, key = { it.uuid }) { link ->
                    Row(
                        Modifier.fillMaxWidth().clickable { link.isSelected = !link.isSelected },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The tick is stored on the Link object itself rather than in dialog
                        // state, so it lasts as long as that Link does.
                        Checkbox(link.isSelected, onCheckedChange = { link.isSelected = it })
                        Text(link.videoItem.value?.fileName?.value ?: link.url, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                show.value = false
                found.filter { it.isSelected }.forEach { link ->
                    val item = link.videoItem.value ?: return@forEach
                    // Sends one request per ticked link, each with its current file name and the
                    // last used folder, location and URI. A link whose video has become null in
                    // the meantime is skipped, and a single toast follows the loop.
                    DownloadEvent.onNewDownloadRequestForMulti(
                        item,
                        item.fileName.value,
                        OptionsGet.getLastDownloadFolderVideo(),
                        OptionsGet.lastUseLocationVideo,
                        OptionsGet.lastUseUriVideo
                    )
                }
                SysKit.toast(LangState.getString(R.string.added_to_download))
            }) { Text(LangState.getString(R.string.download)) }
        },
        dismissButton = {
            TextButton(onClick = { show.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}

/** Picks how many hidden pages the radar opens at once (1 to 6); [onDone] runs after a choice. */
@Composable
fun RadarMaxTaskSetting(show: MutableState<Boolean>, onDone: () -> Unit) {
    if (!show.value) return
    // Remembered after the early return, so each opening starts from TaskController's current
    // count. A count outside 1 to 6 leaves no row selected.
    val selected = remember { mutableIntStateOf(TaskController.maxTaskCount.value) }
    // Confirm applies the count through resetMaxTaskCount, closes the dialog, and only then calls
    // onDone. Cancel or dismissal leaves the count as it was.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(LangState.getString(R.string.max_concurrent_background_tasks)) },
        text = {
            Column {
                (1..6).forEach { n ->
                    Row(
                        Modifier.fillMaxWidth().clickable { selected.intValue = n },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected.intValue == n, onClick = { selected.intValue = n })
                        Text(n.toString())
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                TaskController.resetMaxTaskCount(selected.intValue)
                show.value = false
                onDone()
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = { show.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}
