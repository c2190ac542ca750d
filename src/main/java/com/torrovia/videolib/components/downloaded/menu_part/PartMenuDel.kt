/*
 * Shows a delete menu entry that asks before acting: tapping it only sets a remembered flag, and
 * that flag makes the confirmation dialog composed beside it appear.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState

@Composable
fun PartMenuDel(
    isShowMenu: MutableState<Boolean>,
    onClick: () -> Unit,
    onConfirm: (() -> Unit)? = null
) {
    val showConfirm = remember {
        mutableStateOf(false)
    }

    // When the user confirms, the caller's menu is hidden first, then the optional onConfirm runs,
    // then onClick. Cancelling does nothing, so neither callback fires unless the user confirms.
    ConfirmCommon(
        show = showConfirm,
        title = LangState.getString(R.string.del),
        desc = LangState.getString(R.string.confirm_del),
        onCancel = {},
        onConfirm = {
            isShowMenu.value = false
            onConfirm?.invoke()
            onClick.invoke()
        }
    )

    ImageMenuItem(
        text = LangState.getString(R.string.del),
        leadingIcon = Icons.Default.Delete,
        onClick = {
            showConfirm.value = true
        }
    )
}
