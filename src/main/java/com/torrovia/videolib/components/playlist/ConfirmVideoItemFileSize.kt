/*
 * Runs a file-size check on a video item against its playlist directory, and wraps that suspend
 * call as a coroutine-scope block that callers can launch.
 */
package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.videoitem.VideoItem
import kotlinx.coroutines.CoroutineScope

suspend fun confirmVideoItemFileSize(
    item: VideoItem,
) {
    val playListDir = item.getPlayListDir()
    item.sureFileSizeOk(playListDir)
}

//菜单"下载"时在 IO 线程确认文件大小
internal fun PlayListVideoItemIoAction(videoItem: VideoItem): suspend CoroutineScope.() -> Unit = {
    confirmVideoItemFileSize(videoItem)
}
