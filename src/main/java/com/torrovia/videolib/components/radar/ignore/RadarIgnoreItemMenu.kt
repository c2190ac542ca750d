/*
 * Shows a delete-and-edit dropdown for one RadarIgnoreRole while the caller's isShow flag is true.
 * Delete passes the role to RadarIgnore.removeIgnoreKeyWords and closes the menu. Edit sets a
 * local flag that the AddIgnore dialog reads, titled with the localized edit string.
 */
package com.torrovia.videolib.components.radar.ignore

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnore
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnoreRole
import com.torrovia.video.R

@Composable
fun RadarIgnoreItemMenu(isShow: MutableState<Boolean>, radarIgnoreRole: RadarIgnoreRole){
    // Everything below is composed only while the flag is true, so expanded is always true when
    // DropdownMenu runs.
    if(isShow.value) {
        // Remembered inside the if, so this flag is dropped when the menu closes and starts false
        // the next time it opens.
        val isShowEdit = remember { mutableStateOf(false) }
        AddIgnore(
            isShow = isShowEdit,
            dialogTitle = LangState.getString(R.string.edit),
            role = radarIgnoreRole
        )
        DropdownMenu(
            expanded = isShow.value,
            onDismissRequest = { isShow.value = false }
        ) {
            DropdownMenuItem(
                text = {
                    Text(text = LangState.getString(R.string.delete))
                },
                onClick = {
                    RadarIgnore.removeIgnoreKeyWords(radarIgnoreRole)
                    isShow.value = false
                }
            )
            DropdownMenuItem(
                text = { Text(text = LangState.getString(R.string.edit)) },
                onClick = { isShowEdit.value = true }
            )
        }
    }
}
