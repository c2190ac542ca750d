/*
 * Renders the bottom navigation bar with three fixed slots. Each slot draws its filled icon when
 * its index equals currentIndex and the outline icon otherwise. Taps only report an index through
 * onIndexChange, so the caller owns which slot is current. The container is the theme colour with
 * the given alpha. The badges show the size of the downloading list and the root folder's unread
 * total.
 */
package com.torrovia.videolib.components.nav

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import com.torrovia.video.R
import com.torrovia.videolib.components.IconPainter
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * 横向底部导航（竖屏），与 [MyNavigationRail2] 相同的三项：0 首页，1 下载中，2 已下载
 */
@Composable
fun BottomNavigationBar(
    iconPainter: IconPainter,
    alpha: Float,
    currentIndex: Int,
    onIndexChange: (Int) -> Unit
) {
    val bgColor = NavigationBarDefaults.containerColor.copy(alpha = alpha)
    NavigationBar(containerColor = bgColor) {
        // collectAsState subscribes to the downloading list, so the badge on slot 1 recomposes
        // whenever that list changes.
        val downloading = DownloadingData.downloadingList.collectAsState()
        BottomItem(LangState.getString(R.string.home), iconPainter.homeOutline, iconPainter.homeFill, 0, currentIndex, 0, onIndexChange)
        BottomItem(
            LangState.getString(R.string.download_status_downloading), iconPainter.downloadingOutline,
            iconPainter.downloadingFill, 1, currentIndex, downloading.value.size, onIndexChange
        )
        BottomItem(
            LangState.getString(R.string.video), iconPainter.downloadedOutline, iconPainter.downloadedFill,
            2, currentIndex, FolderAction.root.unReadCountTotal, onIndexChange
        )
    }
}

/**
 * A badge appears only for a count above zero, so zero or a negative count shows none; three
 * active downloads give a red badge reading 3.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.BottomItem(
    name: String,
    outLineIcon: Painter,
    fillIcon: Painter,
    index: Int,
    currentIndex: Int,
    itemCount: Int,
    onClick: (Int) -> Unit
) {
    // The tag bottom_nav_0, _1 or _2 gives UI tests a fixed handle for each slot.
    NavigationBarItem(
        selected = currentIndex == index,
        onClick = { onClick(index) },
        modifier = Modifier.testTag("bottom_nav_$index"),
        icon = {
            BadgedBox(badge = {
                if (itemCount > 0) {
                    Badge(containerColor = Color.Red, contentColor = Color.White) {
                        Text(itemCount.toString())
                    }
                }
            }) {
                Icon(if (currentIndex == index) fillIcon else outLineIcon, contentDescription = name)
            }
        },
        label = { Text(name, maxLines = 1) }
    )
}
