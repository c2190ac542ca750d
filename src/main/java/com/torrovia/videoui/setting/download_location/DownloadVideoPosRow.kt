/*
 * Draws one settings row that shows where downloaded videos are saved and opens a location chooser
 * when tapped. A local boolean state is shared with DlVideoPosChoice, and a click on the row sets
 * it to true. The row's second line reads OptionsGet.lastUseLocationVideo and
 * OptionsGet.videoLocationDesc, so it shows whatever those hold when the row recomposes.
 */
package com.torrovia.videoui.setting.download_location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.setting.download_location.choice.DlVideoPosChoice

@Composable
fun DownloadVideoPosRow() {
    // remember keeps this flag across recompositions, and it starts false. The same MutableState
    // object is passed to DlVideoPosChoice, so both the row and the chooser read and write one
    // shared flag.
    val downloadVideoLocationDialogState = remember { mutableStateOf(false) }
    // MediaTypeEnum.Video selects the video variant of the chooser. The same enum value is used
    // below to pick the location icon, so the two stay matched.
    DlVideoPosChoice(downloadVideoLocationDialogState, MediaTypeEnum.Video)

    // minimumInteractiveComponentSize pads the row up to Material's minimum touch target, so the
    // whole row stays tappable even though its content is small.
    Row(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .clickable{
                // This is the only place in this composable that sets the flag to true.
                downloadVideoLocationDialogState.value = true
            }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.videocam),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all the width left over, which keeps the trailing arrow
        // at the row's end edge.
        Column(
            modifier = Modifier.weight(1f)
        ){
            Text(LangState.getString(R.string.video_download_location_title), Modifier)
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon comes from the last-used location, resolved for the Video media type.
                Icon(
                    painter = painterResource(id = OptionsGet.lastUseLocationVideo.iconRes(MediaTypeEnum.Video)),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                // maxLines = 1 keeps a long location name from making the row taller.
                Text(
                    text = OptionsGet.lastUseLocationVideo.toStr(),
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    maxLines = 1
                )
                VerticalDivider(
                    modifier = Modifier.height(12.dp)
                )
                Spacer(Modifier.width(8.dp))

                // Re-read the description whenever the chosen location changes
                val videoLocationDesc = key(OptionsGet.lastUseLocationVideo){
                    // key returns the block's value, so this expression becomes videoLocationDesc.
                    OptionsGet.videoLocationDesc
                }
                Text(
                    text = videoLocationDesc,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    maxLines = 1
                )
            }
        }
        // This arrow only shows that the row can be tapped. The click is handled by the Row's
        // clickable.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = ""
        )
    }
}
