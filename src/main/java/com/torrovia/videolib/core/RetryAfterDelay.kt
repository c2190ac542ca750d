/*
 * Waits delayMs and then re-queues the item only if it is still in the downloading list, logging
 * either outcome.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.kit.ioLaunch
import kotlinx.coroutines.delay

suspend fun retryAfterDelay(delayMs: Long, downloadItem: DownloadItem) {
    RR.i("开始重试:${delayMs}ms后重试")
    delay(delayMs)
    // The item may have been deleted during the wait, and retrying it then would bring back a
    // removed download.
    if (DownloadingData.downloadingList.value.contains(downloadItem)) {
        RR.i("开始重试:${delayMs}ms：开始下载")
        // The re-queue runs in a coroutine started by ioLaunch, not in this call.
        ioLaunch { retryAddTaskPool(downloadItem) }
    } else {
        RR.e("开始重试:${delayMs}ms：找不到")
    }
}
