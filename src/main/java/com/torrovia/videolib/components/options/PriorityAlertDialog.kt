package com.torrovia.videolib.components.options

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadPriority
import kotlinx.coroutines.launch

/**
 * 设置下载任务的优先级：普通、高、独占
 */
@Composable
fun PriorityAlertDialog(downloadItem: DownloadItem, show: MutableState<Boolean>, expandedMenu: MutableState<Boolean>) {
    if (!show.value) return
    val priority = remember { mutableStateOf(downloadItem.downloadingTask.downloadPriority) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        confirmButton = {
            Button(onClick = {
                show.value = false
                expandedMenu.value = false
                if (priority.value != downloadItem.downloadingTask.downloadPriority) {
                    DownloadEngine.appScope.launch { DownloadController.setPriorityForUser(downloadItem, priority.value) }
                }
            }) { Text(LangState.getString(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = { show.value = false }) { Text(LangState.getString(R.string.cancel)) }
        },
        title = { Text(LangState.getString(R.string.priority)) },
        text = {
            Column {
                DownloadPriority.entries.forEach { p ->
                    val (name, tips) = when (p) {
                        DownloadPriority.Normal -> R.string.normal_priority to R.string.normal_priority_tips
                        DownloadPriority.High -> R.string.high_priority to R.string.high_priority_tips
                        DownloadPriority.Exclusive -> R.string.exclusive_priority to R.string.highest_priority_tips
                    }
                    Row(Modifier.fillMaxWidth().clickable { priority.value = p }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = priority.value == p, onClick = { priority.value = p })
                        Column {
                            Text(LangState.getString(name))
                            Text(LangState.getString(tips), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    )
}
