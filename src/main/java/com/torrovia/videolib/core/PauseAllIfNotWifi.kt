/*
 * When downloading is not allowed, pauses all tasks with reason NotWifi, then suspends until every
 * task completes.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.entity.StopReason

suspend fun pauseAllIfNotWifi() {
    if (DownloadController.canDownload.value) return
    DownloadController.sendPauseAll(StopReason.NotWifi)
    DownloadController.semaphore.waitAllTasksComplete()
}
