/*
 * Draws the vertical-dots "more" icon and then the video item's menu. The caller's expandedMenu
 * state is passed through unchanged, so this button keeps no open or closed state of its own.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.core.videoitem.VideoItem

@Composable
fun PlayListMoreMenuButton(videoItem: VideoItem, expandedMenu: MutableState<Boolean>) {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "more"
    )
    PlayListVideoItemMenu(videoItem, expandedMenu)
}
