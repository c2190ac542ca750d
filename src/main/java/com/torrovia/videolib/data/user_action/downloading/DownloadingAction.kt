/*
 * Start, pause and delete buttons of the downloading list, each handing the work to the task or
 * the download pool on the IO pool.
 */
package com.torrovia.videolib.data.user_action.downloading

import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.kit.ioLaunch

/**
 * 下载中页面的操作
 */
object DownloadingAction {

    //重新加入下载池，自动重试次数清零
    fun onStart(downloadItem: DownloadItem) {
        // Reset on the caller's thread before the task is queued, so a restart by the user gets
        // the full retry budget again.
        downloadItem.downloadingTask.retryCount = 0
        ioLaunch {
            DownloadController.addTaskPool(downloadItem)
        }
    }

    fun onPause(downloadItem: DownloadItem) {
        ioLaunch {
            downloadItem.downloadingTask.sendPause(StopReason.UserStop)
        }
    }

    //进行中的任务先停止，由下载池删除；其余直接删除
    fun onDel(downloadItem: DownloadItem) {
        ioLaunch {
            val task = downloadItem.downloadingTask
            if (task.isInProgress()) {
                task.sendPause(StopReason.UserDel)
            } else {
                downloadItem.onDel()
            }
        }
    }
}
