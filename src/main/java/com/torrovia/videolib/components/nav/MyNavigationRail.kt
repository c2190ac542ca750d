/*
 * Builds a vertical side navigation in two variants. The first wraps four destinations in a
 * Material3 NavigationRail. The second draws three destinations in a plain Column, leaving out the
 * playlist entry and renumbering the indices. Both write their measured width into the shared
 * sideNavWidth state so the caller can lay out content beside them. Both only pass the tapped
 * index to onClick, so the caller must feed the new currentIndex back in for the selection to
 * change. Every entry goes through the private item helper, which picks a filled or outline icon
 * and shows a red count badge.
 */
package com.torrovia.videolib.components.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailDefaults
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.components.IconPainter
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.pxToDpFloat

/**
 * 竖向导航
 */
@Composable
fun MyNavigationRail(contentPadding: PaddingValues,
                     sideNavWidth: MutableState<Dp>,
                     iconPainter: IconPainter,
                     alpha:Float,
                     currentIndex:Int,
                     onClick:(Int)->Unit
) {
    // Only the alpha of the default container color changes, so 1 keeps the standard rail color
    // and 0 makes the background fully transparent.
    val bgColor = NavigationRailDefaults.ContainerColor.copy(alpha = alpha)
    val context = LocalContext.current

    // After each layout pass, the rail's pixel width is converted to dp and stored in
    // sideNavWidth, so anything reading that state recomposes when the rail's width changes.
    NavigationRail(modifier = Modifier.onGloballyPositioned { si ->
        val width = si.size.width.pxToDpFloat(context).dp
        sideNavWidth.value = width
    },containerColor = bgColor) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Home passes a count of 0, so it never gets a badge.
            MyNavigationRailItem(
                name = LangState.getString(R.string.home),
                outLineIcon = iconPainter.homeOutline,
                fillIcon = iconPainter.homeFill,
                index = 0,
                currentIndex = currentIndex,
                itemCount = 0,
                onClick = onClick
            )
            // The unread count is read as a plain value during composition and becomes this
            // entry's badge number.
            MyNavigationRailItem(
                name = LangState.getString(R.string.playlist),
                outLineIcon = iconPainter.playlistOutline,
                fillIcon = iconPainter.playlistFill,
                index = 1,
                currentIndex = currentIndex,
                itemCount = PlayListState.unReadCount.value,
                onClick = onClick
            )
            // collectAsState subscribes to the downloading list, so adding or removing a download
            // recomposes this entry and updates its badge with the new list size.
            val downloading = DownloadingData.downloadingList.collectAsState()
            MyNavigationRailItem(
                name = LangState.getString(R.string.download_status_downloading),
                outLineIcon = iconPainter.downloadingOutline,
                fillIcon = iconPainter.downloadingFill,
                index = 2,
                currentIndex = currentIndex,
                itemCount = downloading.value.size,
                onClick = onClick
            )
            // The indices 0 to 3 here must match how the caller maps currentIndex to screens in
            // this four-entry variant.
            MyNavigationRailItem(
                name = LangState.getString(R.string.video),
                outLineIcon = iconPainter.downloadedOutline,
                fillIcon = iconPainter.downloadedFill,
                index = 3,
                currentIndex = currentIndex,
                itemCount = FolderAction.root.unReadCountTotal,
                onClick = onClick
            )
        }
    }
}


/**
 * 竖向导航
 */
@Composable
fun MyNavigationRail2(
    sideNavWidth: MutableState<Dp>,
    iconPainter: IconPainter,
    alpha:Float,
    currentIndex:Int,
    onClick:(Int)->Unit
) {
    val bgColor = NavigationRailDefaults.ContainerColor.copy(alpha = alpha)
    val context = LocalContext.current

    // A Column stands in for NavigationRail here, with a minimum width of 80dp.
    // onGloballyPositioned comes last, so the width it reports already includes that minimum.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(bgColor)
            .widthIn(min = 80.dp)
            .onGloballyPositioned { si ->
                val width = si.size.width.pxToDpFloat(context).dp
                sideNavWidth.value = width
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MyNavigationRailItem(
            name = LangState.getString(R.string.home),
            outLineIcon = iconPainter.homeOutline,
            fillIcon = iconPainter.homeFill,
            index = 0,
            currentIndex = currentIndex,
            itemCount = 0,
            onClick = onClick
        )

        val downloading = DownloadingData.downloadingList.collectAsState()
        // In this variant downloading is index 1, but in the four-entry rail index 1 is the
        // playlist, so the caller must use the numbering of whichever variant it shows.
        MyNavigationRailItem(
            name = LangState.getString(R.string.download_status_downloading),
            outLineIcon = iconPainter.downloadingOutline,
            fillIcon = iconPainter.downloadingFill,
            index = 1,
            currentIndex = currentIndex,
            itemCount = downloading.value.size,
            onClick = onClick
        )
        MyNavigationRailItem(
            name = LangState.getString(R.string.video),
            outLineIcon = iconPainter.downloadedOutline,
            fillIcon = iconPainter.downloadedFill,
            index = 2,
            currentIndex = currentIndex,
            itemCount = FolderAction.root.unReadCountTotal,
            onClick = onClick
        )
    }
}


@Composable
private fun MyNavigationRailItem(
    name: String,
    outLineIcon: Painter,
    fillIcon: Painter,
    index: Int,
    currentIndex: Int,
    itemCount: Int,
    onClick: (Int) -> Unit
){
    // The same index comparison drives both the rail item's selected indicator and the choice of
    // icon below.
    val selected = currentIndex == index
    NavigationRailItem(
        selected = selected,
        onClick = {
            onClick(index)
        },

        icon = {
            BadgedBox(badge = {
                if (itemCount > 0) {
                    Badge(containerColor = Color.Red, contentColor = Color.White) {
                        Text(itemCount.toString())
                    }
                }
            }
            ) {
                // The entry's name doubles as the icon's content description for accessibility
                // services.
                Icon(
                    if (currentIndex == index) {
                        fillIcon
                    } else {
                        outLineIcon
                    },
                    contentDescription = name
                )
            }
        },

        label = {
            Text(name, maxLines = 1)
        }
    )
}
