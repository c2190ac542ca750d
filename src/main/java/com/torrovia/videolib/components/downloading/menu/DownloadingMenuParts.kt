/*
 * Supplies the text and icon for each entry of the menu on a task that is still downloading,
 * numbered alike so that Label n pairs with Icon n. Most entries are plain text. The details, play
 * and source-page labels also carry a dialog or action driven by their show flag, so the caller
 * flips that flag when the entry is picked and the label composable reacts to it.
 */
package com.torrovia.videolib.components.downloading.menu

import androidx.activity.compose.LocalActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.player.PlayerEngine

// 下载中任务菜单的文字与图标(1 详情 2 播放缓存 3 暂停 4 删除 5 继续 6 优先级 7 视频链接 8 来源网页)

//任务详情：名称与任务目录，可复制
@Composable
fun DownloadingMenuLabel1(show: MutableState<Boolean>, dlTask: DownloadingTask, downloadItem: DownloadItem, expandedMenu: MutableState<Boolean>) {
    Text(LangState.getString(R.string.details))
    // The task folder is the download folder joined with the task's downloadId as the name, so id
    // 42 gives downloadFolder/42; the display name and this absolute path go on separate lines.
    val info = dlTask.showName + "\n" + DownloadEngine.downloadFolder.resolve(dlTask.downloadId.toString()).absolutePath
    ShowTextCanCopy(info, show)
}

//边下边播：用预览播放器打开这个视频
@Composable
fun DownloadingMenuLabel2(show: MutableState<Boolean>, dlTask: DownloadingTask, downloadItem: DownloadItem) {
    Text(LangState.getString(R.string.play))
    val activity = LocalActivity.current
    // The effect starts each time show turns true and clears the flag first, so one tap opens one
    // preview. When there is no activity or the item is not a VideoItem, the flag is still cleared
    // and nothing plays.
    if (show.value) LaunchedEffect(Unit) {
        show.value = false
        val item = downloadItem.item
        if (activity != null && item is VideoItem) PlayerEngine.startPreViewPlay(activity, item)
    }
}

@Composable
fun DownloadingMenuLabel3() = Text(LangState.getString(R.string.pause))

@Composable
fun DownloadingMenuLabel4() = Text(LangState.getString(R.string.del))

@Composable
fun DownloadingMenuLabel5(dlTask: DownloadingTask) = Text(LangState.getString(R.string.continue_download))

@Composable
fun DownloadingMenuLabel6() = Text(LangState.getString(R.string.priority))

@Composable
fun DownloadingMenuLabel7() = Text(LangState.getString(R.string.video_link))

@Composable
fun DownloadingMenuLabel8(webUrl: String, show: MutableState<Boolean>, canVisit: Boolean) {
    Text(LangState.getString(R.string.from_page))
    // canVisit is handed straight to the copyable-text dialog together with the page address.
    ShowTextCanCopy(webUrl, show, canVisit)
}

@Composable
fun DownloadingMenuIcon1() = Icon(Icons.Default.Info, null)

@Composable
fun DownloadingMenuIcon2() = Icon(Icons.Default.PlayArrow, null)

@Composable
fun DownloadingMenuIcon3() = Icon(Icons.Default.Pause, null)

@Composable
fun DownloadingMenuIcon4() = Icon(Icons.Default.Delete, null)

@Composable
fun DownloadingMenuIcon5() = Icon(Icons.Default.Refresh, null)

/**
 * Unlike the other icons, the priority icon comes from an app vector drawable rather than the
 * Material icon set.
 */
@Composable
fun DownloadingMenuIcon6() = Icon(ImageVector.vectorResource(R.drawable.priority), null)

@Composable
fun DownloadingMenuIcon7() = Icon(Icons.Default.Link, null)

@Composable
fun DownloadingMenuIcon8() = Icon(Icons.Default.Public, null)
