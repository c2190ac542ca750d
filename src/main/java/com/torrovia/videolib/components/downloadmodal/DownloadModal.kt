/*
 * Shows the videos and audio tracks that a UrlParser found, inside a full-height bottom sheet that
 * is open while isShow is true and closes itself by setting isShow to false. An audio tab row
 * appears only when the parser holds audio, and the selected tab index picks between
 * FoundVideoList and FoundAudioList. A download tap on a video does not call onDownload directly.
 * It stores the item and raises a confirm flag, and DownloadConfirm then receives the caller's
 * onDownload. Play taps open a preview through PlayerEngine using the current activity.
 */
package com.torrovia.videolib.components.downloadmodal

import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.components.downloadmodal.audio.FoundAudioList
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerEngine

/**
 * 显示检测到的视频列表或音频列表
 * @param urlParser 视频解析器
 * @param isShow 是否显示
 * @param onDownload 下载回调
 * @param onAddedDownload 点击以前下载过的
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadModal(
    urlParser: UrlParser,
    isShow: MutableState<Boolean>,
    onDownload: (VideoItem, String, FolderState, DownloadLocation, Uri?) -> Unit,
    onAddedDownload: () -> Unit
) {
    val activity = LocalActivity.current
    // Remembered outside the isShow branch, so the chosen tab is kept while the sheet is closed
    // and reopened within the same composition.
    val selectedIndex = remember { mutableIntStateOf(0) }
    var selectedTabIndex by selectedIndex


    if (isShow.value) {
        val sheetState = rememberModalBottomSheetState()
        // Keyed on activity, so the same lambda instance is reused across recompositions until the
        // activity changes. With a null activity a tap does nothing.
        val onPlayClick: (VideoItem) -> Unit = remember(activity) {
            { videoItem ->
                if (activity != null) {
                    PlayerEngine.startPreViewPlay(activity, videoItem)
                }
            }
        }
        val onPlayVideoState: (VideoState) -> Unit = remember(activity) {
            { videoState ->
                if (activity != null) {
                    PlayerEngine.startPreViewPlay(activity, videoState)
                }
            }
        }

        ModalBottomSheet(
            modifier = Modifier.fillMaxHeight(),
            onDismissRequest = { isShow.value = false },
            sheetState = sheetState,
        ) {

            // These states live inside the sheet content, so they start fresh on every reopening:
            // no pending item, dialog hidden, empty text.
            val showConfirm = remember { mutableStateOf(false) }
            val confirmItem: MutableState<VideoItem?> = remember { mutableStateOf(null) }
            val confirmText = remember { mutableStateOf("") }
            if (showConfirm.value) {
                // A raised flag with a null item shows nothing, so confirmItem must be set before
                // showConfirm, as the video list's download callback does.
                confirmItem.value?.let { confirmItem ->
                    DownloadConfirm(confirmItem, showConfirm, confirmText, onDownload)
                }
            }
            val videoListState = rememberLazyListState()
            val audioListState = rememberLazyListState()

            if (urlParser.audioParser.audioList.isNotEmpty()) {
                DownloadModalTabRow(urlParser, selectedTabIndex) { selectedTabIndex = it }
            } else {
                // With no audio, the tab is forced back to 0. Otherwise a previously chosen audio
                // tab would leave the sheet showing an empty list and no tab row to leave it.
                selectedTabIndex = 0
            }

            // Only indexes 0 and 1 render content. Any other value leaves the sheet empty below
            // the tab row.
            when (selectedTabIndex) {
                0 -> FoundVideoList(
                    urlParser = urlParser,
                    videoListState = videoListState,
                    onPlayClick = onPlayClick,
                    onPlayVideoState = onPlayVideoState,
                    onAddedDownload = onAddedDownload,
                    onDownload = { item ->
                        confirmItem.value = item
                        showConfirm.value = true
                    }
                )

                1 -> FoundAudioList(urlParser, urlParser.audioParser.audioList, audioListState)
            }
        }
    }
}

/**
 * Builds one lazy list in a fixed order: an optional sticky header that reveals hidden entries,
 * then the visible found videos, then the videos lacking mp4 info, then a support-request footer
 * for the current URL.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FoundVideoList(
    urlParser: UrlParser,
    videoListState: LazyListState,
    onPlayClick: (VideoItem) -> Unit,
    onPlayVideoState: (VideoState) -> Unit,
    onAddedDownload: () -> Unit,
    onDownload: (VideoItem) -> Unit
) {
    // 隐藏条目
    val foundVideoList = urlParser.foundVideoList
    // Example: five found items with two flagged hidden give a count of 2, which becomes the
    // header's text argument.
    val hideOnFoundListCount = foundVideoList.count { it.isHideOnFoundList }
    // Keys from both items blocks share one list, so a uuid that appears in both lists would break
    // LazyColumn's unique-key rule.
    LazyColumn(state = videoListState) {

        if (hideOnFoundListCount > 0) {
            val showHide = hideOnFoundListCount.toString()
            stickyHeader {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Clears the flag on every entry. Once the list recomposes, the count
                            // is zero and the header is no longer emitted.
                            foundVideoList.forEach { item ->
                                item.isHideOnFoundList = false
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Equal-weight spacers on both sides centre the text and arrow within the
                    // full-width row.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(LangState.getString(R.string.show_hidden_videos, showHide), fontSize = 12.sp)
                    Icon(Icons.Default.KeyboardArrowDown, "", modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }

        // 显示可下载视频
        items(foundVideoList, key = { it.uuid }, contentType = { null }) { item ->
            if (!item.isHideOnFoundList) {
                // Hidden entries still occupy a keyed slot but emit no content, so their positions
                // and keys stay stable when they are revealed.
                FoundVideoItem(
                    urlParser,
                    item,
                    onPlayClick,
                    onDownload,
                    onPlayVideoState,
                    onAddedDownload
                )
            }
        }

        // 显示无mp4信息的视频
        items(urlParser.foundVideoListForNoMp4Info, key = { it.uuid }, contentType = { null }) { item ->
            FoundVideoItemMp4NoInfo(item, onPlayClick)
        }


        item {
            // Always appended last, even when both video lists are empty.
            RequestSupportUrl(urlParser.currentUrl)
        }
    }

}
