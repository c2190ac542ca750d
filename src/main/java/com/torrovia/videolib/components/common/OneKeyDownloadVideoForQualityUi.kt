/*
 * Two download buttons that share one action: onOneKeyDownloadVideoClick with the item and the
 * current activity, followed by onAddedDownload. The full-width button names the selected quality,
 * while the icon button is for small found videos.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent

/**
 * One tap downloads the quality selected in videoItem to the last used location; the label names
 * that quality.
 */
@Composable
fun OneKeyDownloadVideoForQualityUi(videoItem: VideoItem, onAddedDownload: () -> Unit) {
    // LocalActivity.current is nullable and is passed through as it is.
    val activity = LocalActivity.current
    // onAddedDownload runs right after the download call in the same click, so the caller can
    // react, for example by closing its sheet.
    Button(
        onClick = {
            DownloadEvent.onOneKeyDownloadVideoClick(videoItem, activity)
            onAddedDownload()
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Icon(painterResource(R.drawable.bolt), contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.width(4.dp))
        // A quality of 720 appends " 720p" to the download_video string; 0 or less adds nothing.
        val quality = videoItem.getDownloadVideoItem().quality
        Text(
            LangState.getString(R.string.download_video) + if (quality > 0) " ${quality}p" else "",
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/** The download button of a small found video: one tap downloads it to the last used location. */
@Composable
fun SmallVideoItemCommon(videoItem: VideoItem, onAddedDownload: () -> Unit) {
    // Same action as the button above, but with only an icon, so the content description gives it
    // an accessible name.
    val activity = LocalActivity.current
    IconButton(onClick = {
        DownloadEvent.onOneKeyDownloadVideoClick(videoItem, activity)
        onAddedDownload()
    }) {
        Icon(
            painterResource(R.drawable.download_48dp),
            contentDescription = LangState.getString(R.string.download_video),
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
