/*
 * Shows the radar links of the item being played as a scrollable list inside the player, and draws
 * each link as a card. ExoRadarVideoItem reads the radar item from the player model and collects
 * its link, fail-count and ignore flows as Compose state. It measures its own width into a shared
 * dp value that it passes to each row. LinkItem renders one Link: a thumbnail with overlays, then
 * name, URL and status. These parts appear only as the given width grows, and play and retry
 * actions go back to the caller through the callbacks.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.downloadmodal.FoundLinkNoPadding
import com.torrovia.videolib.components.downloadmodal.PlayListIcon
import com.torrovia.videolib.components.exoplayer.list.PlayingFlag
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.components.lottie.RadarAnim
import com.torrovia.videolib.components.radar.DownloadIcon
import com.torrovia.videolib.components.radar.IgnoreIcon
import com.torrovia.videolib.components.radar.RadarErr429Icon
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewTask
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.LinkStatus
import com.torrovia.videolib.core.webview.hidewebview.RadarHeaderTab
import com.torrovia.videolib.core.webview.hidewebview.TaskStatus
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.player.PlayerModel
import com.torrovia.videolib.player.PlayerState

@Composable
fun ExoRadarVideoItem(modifier: Modifier, playerModel: PlayerModel) {
    // With no radar item attached to the play item, the function returns before composing
    // anything, so nothing is drawn.
    val radarItem = playerModel.playItem.radarItem ?: return
    val playingItem = playerModel.playItem.item
    // The cast gives null when the playing item is not a VideoItem, and the scroll lookup below
    // compares by reference identity, not by equality.
    val currentVideoItem = playingItem as? VideoItem
    val state = rememberLazyListState()
    // Keyed on Unit, this runs once when the list enters composition, using the link list as it is
    // at that moment; links that arrive later do not cause another scroll.
    LaunchedEffect(Unit) {
        // Scroll to the link that holds the video being played
        val index = radarItem.allLinkList.value.indexOfFirst { it.videoItem.value === currentVideoItem }
        // indexOfFirst returns -1 when no link holds the playing video, which falls back to the
        // top of the list.
        state.scrollToItem(if (index >= 0) index else 0)
    }

    // Starts at 200 dp until the first layout reports the real width; at 200, LinkItem shows the
    // name and URL (above 140) but not the status row (which needs more than 200).
    val screenWidthDp = remember { mutableIntStateOf(200) }
    val context = LocalContext.current
    val activity = LocalActivity.current
    // Null when the hosting activity does not implement the injection interface; the header
    // receives it either way.
    val injectedWebView = activity as? HideWebViewState.WebViewInject
    // Each collectAsState recomposes the list when its flow emits, so added, failed or ignored
    // links show up without a manual refresh.
    val rowItems = radarItem.allLinkList.collectAsState().value
    val errCount = radarItem.failCount.collectAsState().value.toInt()
    val ignoredItems = radarItem.ignoreList.collectAsState().value

    LazyColumn(
        modifier = modifier.onGloballyPositioned { coordinates ->
            val widthPx = coordinates.size.width
            // Runs on every layout pass; writing the int state recomposes only the readers of
            // screenWidthDp, and the value is in dp so it matches the thresholds in LinkItem.
            screenWidthDp.intValue = widthPx.pxToDp(context)
        },
        state = state
    ) {
        // The header stays pinned at the top while the rows scroll under it.
        stickyHeader {
            ExoRadarVideoItemHeader(radarItem, playerModel, injectedWebView)
        }

        // The error summary appears only in the Error tab and only when at least one failure was
        // counted, so a count of zero shows nothing.
        if (radarItem.tabCategory == RadarHeaderTab.Error && errCount > 0) {
            item(key = "err_info") {
                ExoRadarVideoItemErrorInfo(radarItem, errCount)
            }
        }

        // In the Ignore tab, the ignored links are listed first under their own header, and the
        // regular rows below are still appended after them.
        if (radarItem.tabCategory == RadarHeaderTab.Ignore) {
            item {
                ExoRadarVideoItemIgnoreHeader(activity)
            }

            // Lazy keys must be unique across the whole column, so a uuid present in both the
            // ignore list and the main list would clash.
            items(
                ignoredItems.size,
                key = {
                    val link = ignoredItems[it]
                    link.uuid
                },
                itemContent = {
                    ExoRadarVideoItemLinkGroup(ignoredItems, it)
                }
            )
        }

        // Each main row receives the full list and its index, plus the shared width state, so it
        // can read the link and its neighbours itself.
        items(
            rowItems.size,
            key = {
                val link = rowItems[it]
                link.uuid
            },
            itemContent = {
                ExoRadarVideoItemLinkRow(
                    rowItems = rowItems,
                    index = it,
                    radarItem = radarItem,
                    currentVideoItem = currentVideoItem,
                    model = playerModel,
                    screenWidthDp = screenWidthDp
                )
            }
        )
    }
}

/**
 * Draws one link card. A click plays the link only once its video item is known, and onResumeTask
 * is offered for tasks that ended in error or timeout.
 */
@Composable
internal fun LinkItem(
    link: Link,
    isCurrent: Boolean,
    widthDp: Int,
    onPlay: (VideoItem) -> Unit,
    onResumeTask: (HideWebViewTask) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(CardDefaults.shape)
            .clickable {
                // Until the link has resolved a video item the flow holds null, so clicks before
                // that are ignored.
                val item = link.videoItem.value ?: return@clickable
                onPlay(item)
            },
        colors = CardDefaults.cardColors().copy(
            containerColor = itemColor,
            contentColor = Color.White
        )
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            // Collected as state so the thumbnail, duration and name swap in as soon as the video
            // item is produced.
            val videoFlow = link.videoItem.collectAsState()
            val videoItem = videoFlow.value
            // Prefers the local thumbnail of the resolved video and falls back to the image URL
            // found with the link.
            val path = videoItem?.thumbPath ?: link.imgUrl

            Box(contentAlignment = Alignment.TopStart) {

                // The same placeholder drawable covers both loading and failure, so a broken image
                // URL looks like a pending one.
                AsyncImage(
                    model = path,
                    contentDescription = null,
                    modifier = Modifier
                        .width(80.dp)
                        .aspectRatio(4f / 3f),
                    placeholder = painterResource(id = R.drawable.video_thumb_place_holder),
                    error = painterResource(id = R.drawable.video_thumb_place_holder),
                    contentScale = ContentScale.Crop,
                )

                // The duration overlay needs the resolved item, so unresolved links show a bare
                // thumbnail.
                videoFlow.value?.let { item ->
                    Text(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.5f))
                            .align(Alignment.BottomStart),
                        text = item.getDownloadVideoItem().durationSecond.toVideoDurationStr(),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }

                if (isCurrent) {
                    PlayingFlag(
                        Modifier.align(Alignment.Center)
                    )
                }
            }

            // Width tiers: at 140 dp or less only the thumbnail shows; from 141 to 200 the name
            // and URL are added; above 200 the status, quality, size and action icons appear as
            // well.
            if (widthDp > 140) {
                Spacer(Modifier.size(8.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // Shows an empty line, not a label, while the video item or its name is
                    // missing.
                    Text(
                        text = videoItem?.fileName?.value ?: "",
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )

                    FoundLinkNoPadding(
                        link = link.url
                    )

                    if (widthDp > 200) {
                        Row(verticalAlignment = Alignment.CenterVertically) {

                            // The status flow is collected only in the widest tier, so narrower
                            // cards do not recompose on status changes.
                            when (link.status.collectAsState().value) {
                                LinkStatus.WAIT -> {
                                    Icon(
                                        modifier = Modifier.size(18.dp),
                                        painter = painterResource(R.drawable.wait),
                                        contentDescription = "wait"
                                    )
                                }

                                LinkStatus.RUNNING -> {
                                    RadarAnim(Modifier.size(24.dp))
                                }

                                // An ended link shows its task outcome; with no task attached, or
                                // with a task status not handled below, nothing is drawn here.
                                LinkStatus.END -> {
                                    val task = link.task
                                    if (task != null) {
                                        when (task.taskStatus.collectAsState().value) {
                                            TaskStatus.ERROR -> {
                                                IconButton(
                                                    onClick = { onResumeTask(task) },
                                                    content = { Icon(Icons.Filled.Refresh, contentDescription = null) }
                                                )
                                                // For example, a task code of 404 gives the
                                                // localized error string with "http 404" as its
                                                // parameter, and a null code gives the literal
                                                // "ERROR".
                                                val errMsg = task.httpCode?.let {
                                                    LangState.getString(R.string.error_with_param, "http $it")
                                                } ?: "ERROR"

                                                // A 429 code also gets its own icon, placed before
                                                // the message.
                                                if (task.httpCode == 429) {
                                                    Spacer(Modifier.width(4.dp))
                                                    RadarErr429Icon(Modifier)
                                                }

                                                Text(
                                                    text = errMsg,
                                                    color = MaterialTheme.colorScheme.error
                                                )

                                                Spacer(Modifier.size(4.dp))

                                                IgnoreIcon(link = link)
                                            }

                                            TaskStatus.TIMEOUT -> {
                                                IconButton(
                                                    onClick = { onResumeTask(task) },
                                                    content = { Icon(Icons.Filled.Refresh, contentDescription = null) }
                                                )
                                                Spacer(Modifier.size(8.dp))
                                                Text(
                                                    text = LangState.getString(R.string.timeout_error),
                                                    color = MaterialTheme.colorScheme.error
                                                )

                                                Spacer(Modifier.size(4.dp))

                                                IgnoreIcon(link = link)
                                            }

                                            // A cancelled task gets only a warning text, with no
                                            // retry button or ignore option.
                                            TaskStatus.CANCELED -> {
                                                Text(
                                                    text = LangState.getString(R.string.operation_cancelled),
                                                    color = colorWarn
                                                )
                                            }

                                            else -> {}
                                        }
                                    }
                                }

                                else -> {}
                            }

                            // Quality prefers the item's own value and falls back to the download
                            // item's. For example, 0 and 720 shows 720, and both 0 shows no badge.
                            videoItem?.let { item ->
                                if (item.quality != 0 || item.getDownloadVideoItem().quality != 0) {
                                    QualityUi(item.quality.takeIf { it != 0 } ?: item.getDownloadVideoItem().quality)
                                    Spacer(Modifier.width(4.dp))
                                }

                                // File size uses the opposite priority: the download item's size
                                // first, then the item's own. For example, 0 and 5_000_000 shows
                                // 5_000_000, and a result of 0 or less is hidden.
                                val fileSize = item.getDownloadVideoItem().fileSize.takeIf { it != 0L } ?: item.fileSize
                                if (fileSize > 0) {
                                    Text(
                                        text = fileSize.toFileSizeIntStr(),
                                        color = MaterialTheme.colorScheme.primary,
                                        fontSize = 12.sp
                                    )
                                    Spacer(Modifier.width(4.dp))
                                }

                                // The weighted spacer pushes the download and playlist icons to
                                // the right edge of the row.
                                Spacer(Modifier.weight(1f))

                                // Playback from the download icon goes straight to
                                // PlayerState.playVideoState rather than through this card's
                                // onPlay callback.
                                DownloadIcon(
                                    videoItem = item,
                                    link.linkBaseDir,
                                    onPlay = { PlayerState.playVideoState(it) }
                                )

                                PlayListIcon(videoItem = item)
                            }
                        }
                    }
                }
            }
        }
    }
}
