/*
 * Shows a modal dialog with a circular progress ring while the caller's boolean flag is true. The
 * caller owns both states: it updates the progress value, and the dialog clears the flag when it
 * is closed, which removes it on the next recomposition.
 */
package com.torrovia.videolib.components.downloaded

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

@Composable
fun ProgressCommon(isShow: MutableState<Boolean>, title: String, progress: MutableFloatState) {

    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                Button(onClick = { isShow.value = false }) {
                    Text(LangState.getString(R.string.close))
                }
            },
            title = { Text(title) },
            text = {
                CircularProgressIndicator(
                    progress = { progress.floatValue },
                    modifier = Modifier.size(80.dp),
                )
            }
        )
    }


}
