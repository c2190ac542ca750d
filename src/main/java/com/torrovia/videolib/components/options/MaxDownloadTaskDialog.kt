/*
 * Shows a dialog for choosing how many downloads may run at once, from 1 to 7. The choice is held
 * in local state, seeded from OptionsGet. Confirming with a changed value updates OptionsGet right
 * away, then saves the value and notifies DownloadController in a coroutine on
 * DownloadEngine.appScope. Cancel or dismiss drops the choice.
 */
package com.torrovia.videolib.components.options

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

import kotlinx.coroutines.launch

/**
 * isShow both gates the dialog and is set false by every exit path, so the caller reopens it by
 * setting it true again.
 */
@Composable
fun MaxDownloadTaskChoice(isShow: MutableState<Boolean>){
    if (!isShow.value) return

    // The early return removes this state from composition while the dialog is hidden, so each
    // reopening reads OptionsGet.maxDownloadTasks again and does not keep an unconfirmed choice.
    val maxTask = remember { mutableIntStateOf(OptionsGet.maxDownloadTasks) }

    AlertDialog(
        onDismissRequest = { isShow.value = false },
        confirmButton = {
            Button(onClick = {isShow.value = false
                if (OptionsGet.maxDownloadTasks != maxTask.intValue){
                    // The in-memory value changes before the coroutine starts, so readers see it
                    // at once, and OptionsPref is written before onMaxTasksChange runs.
                    OptionsGet.maxDownloadTasks = maxTask.intValue
                    DownloadEngine.appScope.launch {
                        OptionsPref.setInt( "max_download_tasks", maxTask.intValue )
                        DownloadController.onMaxTasksChange()
                    }
                }
            }) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = { isShow.value = false }) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.max_download_task_title)) },
        text = {
            val downloadMaxTaskAllowedList = listOf(1, 2, 3, 4, 5, 6, 7)

            LazyColumn{
                // The values are distinct, so using each value as its own key gives unique keys,
                // which LazyColumn requires.
                items(downloadMaxTaskAllowedList, key = {it}) { intValue ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { maxTask.intValue = intValue},
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row click and the radio button set the same value, so either one
                        // selects the option.
                        RadioButton(selected = maxTask.intValue == intValue,
                            onClick = { maxTask.intValue = intValue }
                        )
                        // Only the value 3 gets the default_str label in parentheses, to match the
                        // default.
                        Text(text = (if(intValue==3){
                            "3(${LangState.getString(R.string.default_str)})"
                        }else intValue.toString()), modifier = Modifier.weight(1f))
                    }
                }
            }

        }
    )
}
