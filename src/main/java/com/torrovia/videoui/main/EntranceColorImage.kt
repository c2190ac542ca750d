/*
 * Loads the wallpaper file at wallPaper.localPath with Coil and fills the whole screen, cropping
 * rather than letterboxing. It has no content description, so accessibility services skip it.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.torrovia.wall.WallPaper
import java.io.File

/**
 * 首页背景：当前壁纸（裁剪图优先，否则原图）铺满整屏
 */
@Composable
fun EntranceColorImage(wallPaper: WallPaper) {
    AsyncImage(
        model = File(wallPaper.localPath),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize()
    )
}
