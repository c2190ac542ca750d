/*
 * Shows a horizontally scrolling row of audio-track chips for a video item, one chip per entry in
 * its child audio list, labelled with the entry's name. The chip whose position equals the item's
 * audioIndex gets a more opaque primary background. Tapping a chip passes its position to
 * onChildAudioSelected.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.videoitem.VideoItem

@Composable
internal fun FoundAudioItem(videoItem: VideoItem) {
    val childAudioList = videoItem.childAudioList ;
    if (childAudioList != null) {
        // A null list, an empty list or a single track renders nothing, so the row only appears
        // when there are at least two tracks to choose from.
        if (childAudioList.size>1) {
            LazyRow(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)){
                // Items are keyed by uuid, so each uuid in the list must be unique or the lazy row
                // fails. With audioIndex 1, the second chip is drawn at 0.9 alpha and every other
                // chip at 0.5.
                itemsIndexed(childAudioList, key = { _, k -> k.uuid }) { index, sub ->
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 4.dp, vertical = 4.dp)
                            .widthIn(min = 60.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(if (videoItem.audioIndex == index) 0.9f else 0.5f))
                            .padding(horizontal = 4.dp)
                            .clickable(onClick = { videoItem.onChildAudioSelected(index) }),
                        horizontalAlignment = Alignment.CenterHorizontally
                    )
                    {
                        // The icon and the text are tinted white so they stay readable on the
                        // primary-colored chip at either alpha.
                        Icon(imageVector = ImageVector.vectorResource(R.drawable.audiotrack),"",modifier = Modifier.size(24.dp),tint= Color.White)
                        Text(sub.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
