/*
 * Builds a settings row that shows the current maximum number of download tasks and opens a
 * chooser when tapped. One remembered boolean holder is shared: the row's click handler sets it to
 * true, and MaxDownloadTaskChoice receives the same holder. The count shown is read from
 * OptionsGet.maxDownloadTasks on each composition, and the row itself never writes it.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.components.options.MaxDownloadTaskChoice
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

//最大下载任务数量
@Composable
fun MaxDownloadTaskRow() {
    // remember keeps this flag across recompositions. Without it, every recomposition would
    // recreate it as false, so a tap could not keep the chooser requested.
    val showDialog = remember { mutableStateOf(false) }
    // This is called before the Row, so it is composed on every pass whatever the flag holds. It
    // gets the holder itself rather than its value, so it sees later changes.
    MaxDownloadTaskChoice(showDialog)
    Row(
        modifier = Modifier.Companion.height(56.dp)
            .clickable(
                onClick = {
                    showDialog.value = true
                },
            )
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.max_threads),
            contentDescription = "",
            modifier = Modifier.Companion
                .size(24.dp)
        )

        Spacer(Modifier.Companion.width(8.dp))

        // weight(1f) gives this label all width left over after the fixed-size icon, spacer, value
        // text and arrow, which pushes the last two to the row's end.
        Text(
            text = LangState.getString(R.string.max_download_tasks),
            modifier = Modifier.Companion
                .weight(1f)
                .minimumInteractiveComponentSize()
        )

        Text(
            text = OptionsGet.maxDownloadTasks.toString(),
            modifier = Modifier.Companion
                .padding(horizontal = 8.dp),
            color = MaterialTheme.colorScheme.primary,
        )

        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = ""
        )
    }
}
