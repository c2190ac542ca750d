/*
 * Builds the action entries of a playlist video item's dropdown menu, inside the caller's column.
 * Rename and download only flip MutableState flags that the caller passes in and owns. Delete and
 * download also act on the item directly. The two link entries each pair a menu item with a
 * ShowTextCanCopy dialog whose visibility flag is remembered locally.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.ioLaunch

@Composable
internal fun ColumnScope.PlayListVideoItemMenuItems(
    onBeforeDel: (() -> Unit)?,
    videoItem: VideoItem,
    canVisit: Boolean,
    isShowRename: MutableState<Boolean>,
    isShowDownloadConfirm: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { Text("重命名") },
        onClick = remember {
            {
                isShowRename.value = true
            }
        },
        leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
    // Keying remember on onBeforeDel and videoItem rebuilds the click lambda when either changes,
    // so a reused menu never deletes a previously shown item.
    DropdownMenuItem(
        text = { Text("删除") },
        onClick = remember(onBeforeDel, videoItem) {
            {
                // The caller's hook runs before PlayListState.del, so it still sees the item while
                // it is in the playlist.
                if (onBeforeDel != null) onBeforeDel.invoke()
                PlayListState.del(videoItem)
            }
        },
        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
    )
    val isShowOkUrl = remember { mutableStateOf(false) }
    val isShowFromUrl = remember { mutableStateOf(false) }
    // The dialog is composed on every pass and shows only while isShowOkUrl is true, which the
    // menu item below sets.
    ShowTextCanCopy(videoItem.okUrl.url, isShowOkUrl)
    DropdownMenuItem(
        text = { Text("视频链接") },
        onClick = remember {
            {
                isShowOkUrl.value = true
            }
        },
        leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
    )
    // An empty fromUrl leaves out both the source-link dialog and its menu entry.
    if (videoItem.fromUrl.length > 0) {
        ShowTextCanCopy(videoItem.fromUrl, isShowFromUrl, canVisit)
        DropdownMenuItem(
            text = { Text("来源链接") },
            onClick = remember {
                {
                    isShowFromUrl.value = true
                }
            },
            leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) }
        )
    }
    DropdownMenuItem(
        text = { Text("下载") },
        onClick = remember(videoItem) {
            {
                // The confirm flag is set whatever the link status is.
                isShowDownloadConfirm.value = true
                // The IO action is launched only when linkStatus currently reads OK.
                if (videoItem.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.OK) {
                    ioLaunch(PlayListVideoItemIoAction(videoItem))
                }
            }
        },
        leadingIcon = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) }
    )
}
