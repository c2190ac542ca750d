/*
 * Builds a menu entry that opens a dialog showing the source URL as copyable text with a search
 * button.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState

@Composable
fun PartMenuWebUrl(fromUrl: String, isShowMenu: MutableState<Boolean>) {
    // An empty URL composes neither the dialog nor the menu item, so no entry appears for items
    // without a source.
    if (fromUrl.length == 0) return
    val isShowDialog = remember { mutableStateOf(false) }

    ShowTextCanCopy(
        text = fromUrl,
        isShowDialog = isShowDialog,
        isShowSearchButton = true
    )

    // Needs no keys because it only writes isShowDialog, which is itself remembered for as long as
    // this composable stays in the composition.
    val onClick = remember {
        {
            isShowDialog.value = true
        }
    }

    ImageMenuItem(
        text = LangState.getString(R.string.from_url),
        leadingIcon = ImageVector.vectorResource(R.drawable.website),
        onClick = onClick
    )
}
