/*
 * Builds the downloaded page's top bar by passing three import menu entries into VideoStateTopBar.
 */
package com.torrovia.videoui.downloaded

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.torrovia.videolib.components.downloaded.topbar.ImportAudioMenu
import com.torrovia.videolib.components.downloaded.topbar.ImportImageMenu
import com.torrovia.videolib.components.downloaded.topbar.ImportSubsMenu
import com.torrovia.videolib.components.downloaded.topbar.VideoStateTopBar

/**
 * 已下载页顶栏：文件夹顶栏加上导入音频、图片、字幕三个菜单项。
 * 菜单项只在菜单打开时组合，各自的 isShow 每次打开菜单都重新为 true，选好文件后菜单项自己隐藏。
 */
@Composable
fun DownloadedTopBar(onBack: () -> Unit) {
    // The list is remembered, so VideoStateTopBar gets the same lambdas on every recomposition.
    // Each inner remember has its own composition slot, so its visibility flag starts true again
    // whenever the entry re-enters composition.
    val importMenus: List<@Composable () -> Unit> = remember {
        listOf(
            { ImportAudioMenu(remember { mutableStateOf(true) }) },
            { ImportImageMenu(remember { mutableStateOf(true) }) },
            { ImportSubsMenu(remember { mutableStateOf(true) }) },
        )
    }
    VideoStateTopBar(importMenus, onBack)
}
