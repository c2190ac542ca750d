/*
 * Shows a modal priority chooser for one download task while the caller's show flag is true. The
 * caller owns show and expandedMenu, and the dialog only ever sets them to false. A local selected
 * state holds the pending choice. Only the confirm button turns that choice into a
 * DownloadController.setPriorityForUser call, which runs as a coroutine in
 * DownloadEngine.appScope.
 */
package com.torrovia.videolib.components.options

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadPriority
import kotlinx.coroutines.launch

/**
 * Picks a task's priority (normal, high, exclusive), starting on its current one. Confirming a new
 * one hands it to the controller and closes the dialog and the task menu.
 */
@Composable
fun PriorityAlertDialog(downloadItem: DownloadItem, show: MutableState<Boolean>, expandedMenu: MutableState<Boolean>) {
    // Returning before remember drops the pending selection whenever the dialog is hidden, so
    // every opening starts again from the task's current priority.
    if (!show.value) return
    // Read on each composition; it seeds the selection and is the baseline the confirm button
    // compares against.
    val current = downloadItem.downloadingTask.downloadPriority
    val selected = remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(LangState.getString(R.string.priority)) },
        text = {
            Column {
                // Rows follow the enum's declaration order. The when below is used as a value, so
                // it must cover every DownloadPriority entry, and a new entry will not compile
                // until it gets a name and a tip string here.
                DownloadPriority.entries.forEach { priority ->
                    val (name, tips) = when (priority) {
                        DownloadPriority.Normal -> R.string.normal_priority to R.string.normal_priority_tips
                        DownloadPriority.High -> R.string.high_priority to R.string.high_priority_tips
                        DownloadPriority.Exclusive -> R.string.highest_priority to R.string.highest_priority_tips
                    }
                    // The whole row is clickable, so a tap on the texts selects the priority just
                    // as the radio button does.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { selected.value = priority },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selected.value == priority, onClick = { selected.value = priority })
                        Column {
                            Text(LangState.getString(name))
                            Text(
                                LangState.getString(tips),
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                show.value = false
                expandedMenu.value = false
                if (selected.value != current) {
                    // Reached only when the choice differs, so confirming the current priority
                    // makes no controller call. The coroutine runs in DownloadEngine.appScope
                    // rather than a composition scope, so closing the dialog just above does not
                    // stop it.
                    DownloadEngine.appScope.launch {
                        DownloadController.setPriorityForUser(downloadItem, selected.value)
                    }
                }
            }) { Text(LangState.getString(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = { show.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}
