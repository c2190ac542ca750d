/*
 * Renders one entry of a subtitle file list: the file name and its size stacked on the left, and
 * an icon button on the right. The name turns bold and colorSuccess when videoState.selectedSubs
 * equals this file. Clicking the button runs OpenSubsDetailAction for the file. The button also
 * hosts DelMenu, which gets the caller's isShowDel state and a DeleteSubsAction bound to
 * playerModel and this file.
 */
package com.torrovia.videolib.components.exoplayer

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.player.PlayerModel
import java.io.File

@Composable
fun ColumnScope.SubsManageItemContent(
    activity: Activity,
    file: File,
    videoState: VideoState,
    isShowDel: MutableState<Boolean>,
    playerModel: PlayerModel,
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ){
        // Weight 1f gives the text all the width the icon button leaves, so long names wrap or get
        // ellipsized instead of pushing the button out.
        Column(modifier = Modifier.weight(1f)){
            // File equality compares paths, so a different File object for the same path still
            // counts as selected.
            Text(
                text = file.name,
                color = if(videoState.selectedSubs == file) colorSuccess else LocalContentColor.current,
                fontWeight = if (videoState.selectedSubs == file) FontWeight.Bold else FontWeight.Normal,
                fontSize = 12.sp,
                maxLines = 5,
                overflow = TextOverflow.Ellipsis
            )

            // File.length() returns 0 for a missing file, so a deleted file shows a zero size.
            Text(
                text = file.length().toFileSizeStr(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp
            )
        }

        // Keyed on activity and file, the action object is reused across recompositions and
        // rebuilt only when either one changes.
        IconButton(onClick = remember(activity, file) { OpenSubsDetailAction(activity, file) }) {
            Icon(painter = painterResource(R.drawable.preview), contentDescription = "preview",
                modifier = Modifier.size(24.dp))
            DelMenu(isShowDel, remember(playerModel, file) { DeleteSubsAction(playerModel, file) })
        }
    }

}
