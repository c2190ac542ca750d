/*
 * Holds pieces shared by the player's side lists: the card and highlight colours, a button that
 * hides the list through showVideoList(false), and a large and a small form of the looping
 * now-playing marker.
 */
package com.torrovia.videolib.components.exoplayer.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.components.lottie.VideoPlayingAnim
import com.torrovia.videolib.player.PlayerModel

//播放器侧边列表的卡片颜色（深色）
val itemColor = Color(0xFF333333)
/**
 * Light blue for counts and sizes, chosen to stand out on cards filled with itemColor.
 */
val fileSizeColor = Color(0xFF8AB4F8)

//收起视频列表
@Composable
fun CloseButton(playerModel: PlayerModel) {
    IconButton(
        onClick = { playerModel.showVideoList(false) },
        content = { Icon(imageVector = Icons.Default.Close, "收起列表", tint = Color.White) }
    )
}

//缩略图上的正在播放标记
@Composable
fun PlayingFlag(modifier: Modifier) {
    // The caller's modifier places the marker; the 30dp half-transparent black box keeps the 24dp
    // animation readable over any thumbnail.
    Box(
        modifier = modifier
            .size(30.dp)
            .background(
                color = Color.Black.copy(alpha = 0.5f),
                shape = RoundedCornerShape(2.dp),
            )
    ) {
        VideoPlayingAnim(modifier = Modifier
            .size(24.dp)
            .align(Alignment.Center))
    }
}

/**
 * The small marker has no background box, for use inline next to text.
 */
@Composable
fun PlayingFlagSmall(modifier: Modifier) {
    VideoPlayingAnim(modifier = modifier.size(16.dp))
}
