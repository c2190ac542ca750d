/*
 * Renders the settings row for where images are downloaded: an icon, a localized title, and a
 * summary line with the icon, name and description of the current image location taken from
 * OptionsGet.lastUseLocationImage. Tapping the row sets a remembered expanded flag to true, and
 * the same MutableState is handed to DlVideoPosChoice with MediaTypeEnum.Image.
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
fun DownloadImagePosRow() {
    // Remembered so the flag survives recomposition; it starts false, and this file only ever sets
    // it to true, on tap.
    val expanded = remember { mutableStateOf(false) }
    // Composed ahead of the Row and given the state object itself rather than its current value,
    // so the write made by the click handler below reaches it.
    DlVideoPosChoice(expanded,MediaTypeEnum.Image)
    // The touch target is kept at least the Material minimum size even if the content is shorter,
    // and because clickable comes before padding, the padded margin is tappable too.
    Row(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .clickable { expanded.value=true }
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val res=R.drawable.photo_album
        Icon(
            imageVector = ImageVector.vectorResource(res),
            contentDescription = "",
            modifier=Modifier
                .size(24.dp))

        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all the width left after the fixed-size icons, which
        // pushes the arrow to the end edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = LangState.getString(R.string.image_download_location_title))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The icon and the label both come from the same lastUseLocationImage value, so
                // they always describe the same location.
                Icon(painter = painterResource(OptionsGet.lastUseLocationImage.iconRes(MediaTypeEnum.Image)),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(text = OptionsGet.lastUseLocationImage.toStr(), modifier = Modifier.padding(horizontal = 8.dp), color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, maxLines = 1)
                VerticalDivider(modifier = Modifier.height(12.dp))
                Spacer(Modifier.width(8.dp))
                // Re-read the description whenever the selected location changes
                val desc = key(OptionsGet.lastUseLocationImage){
                    OptionsGet.imageLocationDesc
                }
                Text(text = desc, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, maxLines = 1)
            }
        }

        // The arrow is only visual, since the whole Row handles the tap.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "")
    }
}
