/*
 * Draws the radar toolbar: a horizontally scrolling status or tab strip, followed by a hide button
 * and an overflow-menu button. RadarHeader lays out the row and keeps the menu's open flag.
 * RadarHeaderTabs reads the radar item's flows and switches on its status. For the idle or
 * finished states it shows per-category count tabs, and tapping one writes that category into
 * radarItem.tabCategory. Callers pass in okCount and the links list. Failure, running and ignore
 * counts come from radarItem's own flows.
 */
package com.torrovia.videolib.components.radar

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.color.colorFail
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.lottie.RadarAnim
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarHeaderTab
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState

@Composable
fun RadarHeader(
    links: List<Link>,
    radarItem: RadarItem,
    okCount: Int,
    onOpenFromUrl: () -> Unit ,
    onReStart: (RadarItem) -> Unit,
    onHideRequest: () -> Unit
) {
    // The tabs get weight 1f, so they take only the space left after the two fixed-size buttons
    // and cannot push them off the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Passing color = null makes the neutral labels and icons fall back to LocalContentColor.
        RadarHeaderTabs(
            Modifier.weight(1f),
            radarItem, links, okCount, color = null, onOpenFromUrl = onOpenFromUrl
        )
        IconButton(onClick = {
            onHideRequest()
        }, content = {
            Text("隐藏")
        })
        // The remembered flag survives recomposition. Only the button sets it to true. Its open
        // state is handed to RadarMenu together with the links, the item and the restart callback.
        val isShowMenu = remember { mutableStateOf(false) }
        IconButton(onClick = {
            isShowMenu.value = true
        }) {
            // RadarMenu is composed inside the button's content, so it is placed next to the icon
            // that opens it.
            RadarMenu(isShowMenu, links,radarItem, onReStart)
            Icon(Icons.Filled.MoreVert, null, Modifier.size(24.dp))
        }
    }
}

@Composable
fun RadarHeaderTabs(
    modifier: Modifier,
    radarItem: RadarItem,
    links: List<Link>,
    okCount: Int,
    color: Color?,
    onOpenFromUrl: () -> Unit) {
    // The two flows collected without an initial value are read through their current value.
    // runningCount and isRadarRunning are given defaults, 0 and false, which stay in use until
    // those flows first emit.
    val failCount = radarItem.failCount.collectAsState().value
    val status = radarItem.radarStatus.collectAsState().value
    val runningCount = radarItem.runningCount.collectAsState(0)
    val isRunning = radarItem.isRadarRunning.collectAsState(false).value
    // This logs the status on every recomposition for as long as the radar is running.
    if(isRunning)
        RR.i("isRunning.radarStatus:${status}")
    // Horizontal scrolling lets a long row of tabs stay reachable instead of being clipped by the
    // weighted width.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        when(status) {
            RadarState.RadarStatus.GET_LINKS -> {
                RadarAnim(Modifier.size(14.dp))
                Text(
                    status.toStr(),
                    modifier = Modifier.padding(start = 4.dp),
                    color = color ?: LocalContentColor.current,
                    fontSize = 13.sp,
                    maxLines = 1
                )
            }

            RadarState.RadarStatus.STOPPING -> {
                Text(status.toStr(), modifier = Modifier
                    .padding(start = 4.dp),
                    color = colorWarn, fontSize = 13.sp, maxLines = 1)
            }
            RadarState.RadarStatus.ERROR -> {
                Text(
                    status.toStr(),
                    color = colorFail,
                    fontSize = 14.sp,
                    maxLines = 1
                )
                // isShow is cleared on the shared RadarState before the caller's reopen callback
                // runs.
                IconButton(onClick = {
                    RadarState.isShow = false
                    onOpenFromUrl()
                }, content = {
                    Text("重新匹配")
                })
            }
            else -> {
                // with(radarItem) lets tabCategory and ignoreList refer to the item. Each tab's
                // click handler assigns its own category, which drives the selected flag on the
                // next composition.
                with(radarItem) {
                    val isAll = tabCategory == RadarHeaderTab.All
                    // The All label is finished-over-total, and running items are not counted. For
                    // example, okCount 3, failCount 2 and 10 links give "5/10".
                    RadarTabItem(isAll, (okCount + failCount).toString() + "/" + links.size, R.drawable.list_view, Color.Gray) {
                        tabCategory = RadarHeaderTab.All
                    }
                    // Each count tab appears only when its count is above zero. The leading space
                    // in the label separates the number from the icon.
                    if (okCount > 0) {
                        RadarTabItem(tabCategory == RadarHeaderTab.Ok, " $okCount", R.drawable.download_done, colorSuccess) {
                            tabCategory = RadarHeaderTab.Ok
                        }
                    }
                    // The Running tab also needs isRunning, so a leftover running count is hidden
                    // once the radar stops.
                    if (runningCount.value > 0 && isRunning) {
                        RadarTabItem(tabCategory == RadarHeaderTab.Running, " ${runningCount.value}", {
                            Icon(painterResource(R.drawable.iconpark_allapplications), null)
                        }, color ?: LocalContentColor.current) {
                            tabCategory = RadarHeaderTab.Running
                        }
                    }
                    if (failCount > 0) {
                        RadarTabItem(tabCategory == RadarHeaderTab.Error, " $failCount", R.drawable.err, colorFail) {
                            tabCategory = RadarHeaderTab.Error
                        }
                    }
                    // The ignore list is collected only while this branch is shown, and its size
                    // becomes the tab count.
                    val ignoreCount = ignoreList.collectAsState().value.size
                    if (ignoreCount > 0) {
                        RadarTabItem(tabCategory == RadarHeaderTab.Ignore, " ${ignoreCount}", R.drawable.ignore, color ?: LocalContentColor.current) {
                            tabCategory = RadarHeaderTab.Ignore
                        }
                    }

                }
            }
        }
    }
}
