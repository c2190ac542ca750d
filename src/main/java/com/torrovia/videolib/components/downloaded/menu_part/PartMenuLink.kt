/*
 * Shows a menu entry that opens a dialog showing the given link as copyable text; tapping the
 * entry sets a remembered flag that the dialog reads.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState

@Composable
fun PartMenuLink(
    link: String,
    isShowMenu: MutableState<Boolean>
) {
    // An empty link composes nothing, neither the entry nor the dialog. The return comes before
    // remember, so the flag exists only while the link is non-empty.
    if (link.isEmpty()) return
    val showText = remember {
        mutableStateOf(false)
    }

    ShowTextCanCopy(
        text = link,
        isShowDialog = showText
    )

    ImageMenuItem(
        text = LangState.getString(R.string.video_link),
        leadingIcon = ImageVector.vectorResource(R.drawable.link),
        onClick = {
            showText.value = true
        }
    )
}
