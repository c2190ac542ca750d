/*
 * Small count badges for a folder's videos, images and audio, laid out as a row or a column. Each
 * badge is an icon plus a number. A null color falls back to the surrounding content color at 70%
 * alpha.
 */
package com.torrovia.videolib.components.downloaded.folder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.data.repository.FolderState

/**
 * 文件夹内视频、图片、音频的数量（为0的不显示）
 */
@Composable
fun FolderMediaCountRow(folderState: FolderState) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The row form uses the default tint and 14dp icons; the column form takes the caller's
        // color and 12dp icons.
        MediaCount(R.drawable.videocam, folderState.videoCount, null, 14.dp)
        MediaCount(R.drawable.icon_image, folderState.imageCount, null, 14.dp)
        MediaCount(R.drawable.audio_file, folderState.audioCount, null, 14.dp)
    }
}

@Composable
fun FolderMediaCountColumn(folderState: FolderState, color: Color) {
    Column {
        MediaCount(R.drawable.videocam, folderState.videoCount, color, 12.dp)
        MediaCount(R.drawable.icon_image, folderState.imageCount, color, 12.dp)
        MediaCount(R.drawable.audio_file, folderState.audioCount, color, 12.dp)
    }
}

@Composable
fun VideoCountRow(count: Int, color: Color, iconSize: Dp) {
    // A single video badge for callers that have a count but no FolderState.
    MediaCount(R.drawable.videocam, count, color, iconSize)
}

@Composable
private fun MediaCount(iconId: Int, count: Int, color: Color?, iconSize: Dp) {
    // Negative counts are skipped as well as zero.
    if (count <= 0) return
    // For example, a black content color becomes black at 0.7 alpha, and it is used for both the
    // icon and the text.
    val tint = color ?: LocalContentColor.current.copy(alpha = 0.7f)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(ImageVector.vectorResource(iconId), null, Modifier.size(iconSize), tint = tint)
        Text("$count", fontSize = 12.sp, color = tint)
        // The 6dp spacer sits inside the badge, so a hidden badge leaves no gap.
        Spacer(Modifier.width(6.dp))
    }
}
