/*
 * Shows a full-height modal bottom sheet listing the links gathered by the current radar item,
 * driven by the shared RadarState.isShow flag and the RadarState.radarItem flow. RadarModel
 * collects the item's link list, found count, fail count and ignore list, then draws a header, a
 * warning when nothing has been found, and a lazy list whose rows are filtered for the selected
 * tab by isShowRadarLink. Tapping a row either starts a preview play on the current activity or
 * plays the resource. Playing a resource hides the sheet and reopens it when playback ends, unless
 * picture-in-picture was entered. WarnText draws the warning row.
 */
package com.torrovia.videolib.components.radar

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.radar.ignore.ignoreList
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.LinkStatus
import com.torrovia.videolib.core.webview.hidewebview.RadarHeaderTab
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videolib.player.PlayerState
import kotlinx.coroutines.launch

@Composable
fun RadarModel(
    onOpenFromUrl: () -> Unit,
    onReStart: (RadarItem) -> Unit,
) {
    // Remembered outside the isShow branch, so the same sheet state is kept while the sheet is
    // closed and reopened.
    val bottomSheetState = rememberModalBottomSheetState()

    // Visibility depends only on this flag; dismissing, the header's hide request and playing a
    // resource outside picture-in-picture all set it to false.
    if (RadarState.isShow) {
        val currentRadarItem = RadarState.radarItem.collectAsState().value
        ModalBottomSheet(
            onDismissRequest = {
                RadarState.isShow = false
            },
            modifier = Modifier.fillMaxHeight(),
            sheetState = bottomSheetState
        ) {

            // If no radar item is set, the sheet opens with no content.
            currentRadarItem?.let { radarItem ->


                val allList = currentRadarItem.allLinkList.collectAsState().value

                val scope = rememberCoroutineScope()

                //当前已发现视频数量
                val foundItemNum = currentRadarItem.foundItemNum.collectAsState().value

                val failCount = currentRadarItem.failCount.collectAsState().value

                // onHideRequest waits for the hide animation to finish before clearing isShow, so
                // the sheet slides away instead of disappearing at once.
                RadarHeader(allList, radarItem, foundItemNum,
                    onOpenFromUrl = onOpenFromUrl,
                    onReStart = onReStart,
                    onHideRequest = {
                        scope.launch {
                            bottomSheetState.hide()
                            RadarState.isShow = false
                        }
                    }
                )

                // The warning also shows when links exist but none produced a video, e.g. 5 links
                // with foundItemNum 0.
                if (allList.isEmpty() || foundItemNum == 0) {
                    WarnText()
                }


                val ignoreList = currentRadarItem.ignoreList.collectAsState().value
                val activity = LocalActivity.current

                //全部列表
                LazyColumn(
                    state = radarItem.listState,
                    contentPadding = PaddingValues(8.dp)
                ) {

                    // The failure summary row appears only on the Error tab with at least one
                    // failure; its fixed key keeps it apart from the uuid keys of the link rows.
                    if (radarItem.tabCategory == RadarHeaderTab.Error && failCount > 0) {
                        item(key = "err_info") {
                            RadarResumeRow(currentRadarItem, failCount)
                        }
                    }

                    // ignoreList adds its own entries to this list scope ahead of the link rows.
                    ignoreList(this, radarItem, ignoreList, activity)

                    // Rows are keyed by uuid so each row keeps its state when the list changes;
                    // LazyColumn requires these keys to be unique.
                    itemsIndexed(allList, key = { _, item -> item.uuid }) { _, radarLink ->

                        val videoItem = radarLink.videoItem.collectAsState()

                        // A link filtered out by the tab still has an item slot but draws nothing,
                        // not even the spacer.
                        if (isShowRadarLink(videoItem.value, radarLink, currentRadarItem)) {
                            RadarLinkItem(radarLink,
                                onWebClick = {
                                    radarLink.videoItem.value?.let { item ->
                                        activity?.let { activity ->
                                            PlayerEngine.startPreViewPlay(activity, item)
                                        }
                                    }
                                },
                                onResourceClick = { videoState ->
                                    var onDispose: () -> Unit = {}
                                    if (!PlayerState.isPipMode()) {
                                        //不是画中画模式, 关闭radar
                                        scope.launch {
                                            // Outside picture-in-picture the sheet is hidden
                                            // first, then isShow is cleared, so the player is not
                                            // covered by the sheet.
                                            bottomSheetState.hide()
                                            RadarState.isShow = false
                                        }
                                        // After playback ends, the radar reopens only if
                                        // picture-in-picture was never entered; in
                                        // picture-in-picture mode onDispose stays empty and the
                                        // sheet stays open.
                                        onDispose = {
                                            if (PlayerState.pipData == null) {
                                                //没有进入过画中画模式,  再次打开radar
                                                RadarState.isShow = true
                                            }
                                        }
                                    }
                                    PlayerState.playVideoState(videoState, onDispose)
                                },
                                onResumeClick = {
                                    currentRadarItem.resumeFailLink(radarLink)
                                },
                                onParamsChange = { type, params ->
                                    currentRadarItem.changeNameType(type, params)
                                }
                            )

                            // The gap is added only after visible rows, so hidden links leave no
                            // blank space.
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * This is a composable because it collects each link's isAddReady and status flows, so a row
 * recomposes when either value changes.
 */
@Composable
fun isShowRadarLink(
    videoItem: VideoItem?,
    link: Link,
    radarItem: RadarItem
): Boolean {
    val isAddReady = link.isAddReady.collectAsState().value
    val status = link.status.collectAsState().value


    return when (radarItem.tabCategory) {
        RadarHeaderTab.All -> {
            //全部
            true
        }

        RadarHeaderTab.Ok -> {
            //可用
            videoItem != null
        }

        // No link row is shown on this tab; that tab's content comes only from ignoreList.
        RadarHeaderTab.Ignore -> {
            false
        }

        RadarHeaderTab.Running -> { //正在探测
            // A link counts as running while it is queued (isAddReady) or while its status is
            // RUNNING.
            isAddReady || status == LinkStatus.RUNNING
        }

        RadarHeaderTab.Error -> { //遇到错误
            // For example, status END with isAddReady false and no videoItem shows the link here,
            // while a finished link that produced a video does not.
            isAddReady == false && videoItem == null && status == LinkStatus.END
        }
    }
}

@Composable
private fun WarnText() {
    // The icon and the localized warning text, both in colorWarn, sit in one row centered across
    // the width.
    Column(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {


        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.science),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colorWarn
            )


            Spacer(Modifier.width(4.dp))

            Text(
                LangState.getString(R.string.experimental_feature_warning),
                color = colorWarn,
                fontSize = 12.sp
            )
        }
    }
}
