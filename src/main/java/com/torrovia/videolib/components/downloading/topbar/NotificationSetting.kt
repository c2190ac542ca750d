/*
 * Shows an alert dialog about battery optimization while the caller's flag is true. Dismissing it
 * sets the flag to false, which removes the dialog on the next recomposition.
 */
package com.torrovia.videolib.components.downloading.topbar

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun NotificationSetting(isShow: MutableState<Boolean>) {
    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            title = { Text(text = "禁用电池优化") },
            confirmButton = {
            },
            text = {
                Text(text = "为了保证应用在通知栏实时显示下载速度，请将电池优化设置为不受限制")
            },
        )
    }
}
