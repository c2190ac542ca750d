/*
 * Shows a two-button confirm dialog driven by a MutableState flag that the caller owns. Opening it
 * only means setting that flag to true, and every way out clears the flag before any callback
 * runs.
 */
package com.torrovia.videolib.components.downloaded

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * Confirm dialog shown while [show] is true. It closes itself, then runs [onConfirm] or
 * [onCancel] (dismissing counts as cancel).
 */
@Composable
fun ConfirmCommon(
    show: MutableState<Boolean>,
    title: String,
    desc: String,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit
) {
    // The flag is cleared before onConfirm or onCancel runs. A callback that sets it back to true
    // therefore reopens the dialog, and nothing here resets it afterward.
    if (show.value) {
        AlertDialog(
            onDismissRequest = {
                show.value = false
                onCancel()
            },
            title = { Text(title) },
            text = { Text(desc) },
            confirmButton = {
                Button(onClick = {
                    show.value = false
                    onConfirm()
                }) {
                    // Both button labels are read from LangState on each composition, so they
                    // follow the current language.
                    Text(LangState.getString(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    show.value = false
                    onCancel()
                }) {
                    Text(LangState.getString(R.string.cancel))
                }
            }
        )
    }
}
