/*
 * Shows a settings icon button that opens a modal dialog holding PlayerSettingContent.
 * ExoListSettingButton owns a remembered Boolean and hands it to ExoListSetting, which renders the
 * dialog only while that flag is true; tapping the icon sets it, while dismissing or confirming
 * clears it.
 */
package com.torrovia.videolib.components.exoplayer.list

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torrovia.videolib.components.exoplayer.PlayerSettingContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
fun ExoListSetting(isShowSetting: MutableState<Boolean>) {
    // Writing false from either callback recomposes this function and drops the dialog entirely,
    // so no separate close call exists.
    if (isShowSetting.value) {
        AlertDialog(
            onDismissRequest = { isShowSetting.value = false },
            confirmButton = {
                Button(onClick = {
                    isShowSetting.value = false
                }) {
                    Text(text = "确定")
                }
            },
            title = {
                Text(text = "播放器设置")
            },
            text = {
                PlayerSettingContent()
            }
        )
    }
}

@Composable
fun ExoListSettingButton() {
    // remember keeps the flag across recompositions, so each button instance owns its own open
    // state.
    val isShowSetting = remember {
        mutableStateOf(false)
    }
    // The dialog opens in its own window, so calling it before the IconButton leaves the button's
    // place in the row unchanged.
    ExoListSetting(isShowSetting)
    IconButton(
        onClick = {
            isShowSetting.value = true
        },
        content = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "设置",
                tint = Color.White
            )
        }
    )
}
