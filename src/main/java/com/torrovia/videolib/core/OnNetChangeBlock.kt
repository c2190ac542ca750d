/*
 * Reacts to a network change by restarting all downloads when downloading is allowed, or otherwise
 * pausing them all and waiting for running tasks to finish.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.entity.StopReason

/**
 * 网络改动
 */
internal suspend fun onNetChangeBlock() {
    if (DownloadController.canDownload.value) {
        RR.i("启动所有下载Wifi")
        DownloadController.reStartAll(StopReason.NotWifi)
    } else {
        RR.i("暂停所有下载NotWifi")
        DownloadController.sendPauseAll(StopReason.NotWifi)
        DownloadController.semaphore.waitAllTasksComplete()
    }
}
