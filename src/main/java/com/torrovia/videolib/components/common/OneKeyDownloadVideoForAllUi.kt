/*
 * Renders a rounded, primary-coloured row that starts a one-tap download of the given video item,
 * plus a dropdown arrow that opens a dialog of download choices. Tapping the row body passes the
 * item and the current activity to DownloadEvent.onOneKeyDownloadVideoClick and then calls
 * onAddedDownload. Tapping the arrow sets a remembered flag, which DownloadChoiceCommon receives.
 * The subtitle shows the item's download quality when it is positive, followed by the default save
 * location.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.downloadmodal.part.VideoLocationDefaultRow
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent

@Composable
fun OneKeyDownloadVideoForAllUi(videoItem: VideoItem, onAddedDownload: () -> Unit) {

    // Kept across recompositions by remember. DownloadChoiceCommon gets the MutableState holder
    // rather than its value, so setting it from the arrow button reaches the dialog.
    val showDownloadChoiceDialog = remember { mutableStateOf(false)}
    // LocalActivity yields a nullable Activity, and it is passed on to the download event as is.
    val activity = LocalActivity.current
    // Composed on every recomposition and given the same onAddedDownload callback as the one-tap
    // path.
    DownloadChoiceCommon(showDownloadChoiceDialog, videoItem,onAddedDownload)
    // clip comes before clickable and background, so both the ripple and the fill stay inside the
    // 24dp rounded corners.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .clickable {
                // onAddedDownload runs as soon as this call returns, without checking any result
                // from it.
                DownloadEvent.onOneKeyDownloadVideoClick(videoItem, activity)
                onAddedDownload()
            }
            .background(MaterialTheme.colorScheme.primary),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))
        Icon(
            painter = painterResource(R.drawable.bolt),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
        Spacer(modifier = Modifier.width(4.dp))
        // weight(1f) gives the text column only the width left by the spacers, the icon and the
        // arrow button, so a long label ellipsizes instead of pushing the button out.
        Column(modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = LangState.getString(R.string.download_video),
                    color = MaterialTheme.colorScheme.onPrimary,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // takeIf drops zero or negative qualities. For example, 720 shows "720p·", while 0
                // leaves only the location row.
                videoItem.getDownloadVideoItem().quality.takeIf { it > 0 }?.let { quality ->
                    Text(
                        text = "${quality}p·",
                        color = MaterialTheme.colorScheme.onPrimary.copy(alpha=0.5f),
                        fontSize = 12.sp,
                        )

                }

                // Uses the same half-alpha onPrimary as the quality text, so the whole subtitle
                // looks secondary against the primary background.
                VideoLocationDefaultRow(MaterialTheme.colorScheme.onPrimary.copy(alpha=0.5f))


            }
        }
        // Opens the download choice dialog
        IconButton(onClick = { showDownloadChoiceDialog.value = true }) {
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }

}
