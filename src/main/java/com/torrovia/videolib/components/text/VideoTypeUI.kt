/*
 * Maps a video type to a colour and draws its name through TypeTag. TypeTag is a rounded filled
 * badge also used by AudioTypeUI, so audio and video tags look alike.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.color.ColorM3u8
import com.torrovia.videolib.color.colorLink
import com.torrovia.videolib.color.colorMp4
import com.torrovia.videolib.httpkit.VideoType

/**
 * Coloured format tag ("mp4", "m3u8"...). Callers reserve toName().length * 11 sp for it inline.
 */
@Composable
fun VideoTypeUI(videoType: VideoType) {
    // Only Mp4 and M3u8 get their own colours; every other type falls back to colorLink.
    val color = when (videoType) {
        VideoType.Mp4 -> colorMp4
        VideoType.M3u8 -> ColorM3u8
        else -> colorLink
    }
    TypeTag(videoType.toName(), color)
}

/**
 * The shared badge draws bold white 12 sp text on a rounded fill of the given colour. Its 14 sp
 * line height matches the other text tags, and it is internal to the module.
 */
@Composable
internal fun TypeTag(name: String, color: Color) {
    Text(
        name,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color)
            .padding(horizontal = 3.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 14.sp
    )
}
