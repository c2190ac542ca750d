/*
 * Draws the settings row for where audio downloads go and opens a chooser when tapped. One
 * remembered flag is shared between the row and DlVideoPosChoice, which receives it with
 * MediaTypeEnum.Audio; a click on the row sets it true. The row's second line reads
 * OptionsGet.lastUseLocationAudio and OptionsGet.audioLocationDesc on each recomposition, so it
 * reflects whatever those options hold at that time.
 */
package com.torrovia.videoui.setting.download_location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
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
fun DownloadAudioPosRow() {
    // remember keeps the flag across recompositions, and it starts false. The MutableState object
    // itself is passed on rather than its value, so DlVideoPosChoice and the click handler work on
    // the same state.
    val showDialog = remember { mutableStateOf(false) }
    DlVideoPosChoice(isShow = showDialog, MediaTypeEnum.Audio)

    // minimumInteractiveComponentSize comes before clickable so the touch target is enlarged to
    // the Material minimum, and padding comes after it so the padded area is part of the clickable
    // surface.
    Row(
        modifier =
            Modifier
                .minimumInteractiveComponentSize()
                .clickable { showDialog.value = true }
                .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(ImageVector.vectorResource(R.drawable.audiotrack), contentDescription = "", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all width left after the fixed icons, which keeps the
        // trailing arrow at the row's end.
        Column(Modifier.weight(1f)) {
            Text(LangState.getString(R.string.audio_download_location_title), Modifier)

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon and the label both derive from lastUseLocationAudio, and iconRes is
                // given MediaTypeEnum.Audio to pick the drawable.
                Icon(
                    painter =
                        painterResource(
                            OptionsGet.lastUseLocationAudio.iconRes(MediaTypeEnum.Audio),
                        ),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    OptionsGet.lastUseLocationAudio.toStr(),
                    Modifier.padding(horizontal = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    maxLines = 1,
                )
                // The 12dp divider separates the location name from its description on the same
                // line.
                VerticalDivider(Modifier.height(12.dp))
                Spacer(Modifier.width(8.dp))
                // Re-read the description whenever the chosen audio location changes
                val audioLocationDesc = key(OptionsGet.lastUseLocationAudio) {
                    OptionsGet.audioLocationDesc
                }
                Text(
                    audioLocationDesc,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    maxLines = 1,
                )
            }
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "")
    }
}
