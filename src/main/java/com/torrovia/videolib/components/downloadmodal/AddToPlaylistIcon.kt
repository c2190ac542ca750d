package com.torrovia.videolib.components.downloadmodal

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R

// Icon for adding a found video to the play list.
internal val addToPlaylistIcon: @Composable () -> Unit = {
    Icon(ImageVector.vectorResource(R.drawable.playlist_add), contentDescription = "add play list", tint = MaterialTheme.colorScheme.primary)
}
