/*
 * Draws a 24 dp vertical-dots icon and composes MoreMenu right after it, handing over the same
 * visibility state and file, so the menu's open or closed state is held by the caller.
 */
package com.torrovia.videolib.components.downloaded.subs

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

@Composable
fun MoreMenuButton(isShowMenu: MutableState<Boolean>, file: File) {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "more",
        modifier = Modifier
            .size(24.dp)
    )
    // The state is only passed through; this button never writes isShowMenu itself.
    MoreMenu(isShowMenu, file)
}
