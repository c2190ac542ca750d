/*
 * Draws a duration badge meant to sit over a thumbnail: white text on a half-transparent black
 * rounded background. The caller's modifier sets the badge's position.
 */
package com.torrovia.videolib.components.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.ext.toVideoDurationStr

/** Duration badge laid over a thumbnail: seconds shown as "02:05" or "01:02:05". */
@Composable
fun VideoDurationUi(durationSecond: Long, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so its placement and sizing apply outside
    // the clip, background and padding added here.
    Text(
        durationSecond.toVideoDurationStr(),
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.Black.copy(0.5f))
            .padding(horizontal = 2.dp),
        color = Color.White,
        fontSize = 12.sp,
        lineHeight = 14.sp
    )
}
