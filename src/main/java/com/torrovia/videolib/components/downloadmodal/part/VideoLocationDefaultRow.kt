/*
 * Shows a compact icon-and-name row for where videos are downloaded, read from the last-used video
 * location in OptionsGet. The icon and the label are both picked from that same setting. The label
 * is a folder name for the in-app case, the granted folder's display name for an outside folder,
 * and a fixed label for the album.
 */
package com.torrovia.videolib.components.downloadmodal.part

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.pref.OptionsGet

@Composable
fun VideoLocationDefaultRow(
    color: Color? = null
) {
    // A null color falls back to the theme primary, and icon and text share it.
    val mColor = color ?: MaterialTheme.colorScheme.primary
    // The context is only needed to turn the outside-folder Uri into a display name.
    val context = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon is kept small, 14dp, to sit beside the 12sp label.
        Icon(
            painterResource(
                when (OptionsGet.lastUseLocationVideo) {
                    DownloadLocation.InApp -> R.drawable.folder
                    DownloadLocation.OutFolder -> R.drawable.phone
                    DownloadLocation.PhotoAlbum -> R.drawable.photo_album
                }
            ),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = mColor
        )
        // Both whens have no else, so a new DownloadLocation needs a branch here and in the icon
        // choice above.
        val name = when (OptionsGet.lastUseLocationVideo) {
            DownloadLocation.InApp -> OptionsGet.getLastDownloadFolderVideo().folderName
            DownloadLocation.OutFolder -> OptionsGet.lastUseUriVideo?.showName(context)
            // PhotoAlbum shows a fixed label rather than a stored folder name.
            DownloadLocation.PhotoAlbum -> "Movies"
        }
        // Only the OutFolder branch can give null, when lastUseUriVideo is unset; the icon is then
        // shown alone, with no spacer.
        if (name != null) {
            Spacer(modifier = Modifier.width(2.dp))
            // Only a single line is allowed, so a long folder name is cut off rather than wrapped.
            Text(
                name, color = mColor, fontSize = 12.sp, maxLines = 1
            )
        }
    }
}
