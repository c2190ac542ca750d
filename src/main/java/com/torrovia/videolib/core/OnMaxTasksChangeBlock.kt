/*
 * Applies a new max task count: it pauses in-progress tasks, waits for them to finish, replaces
 * the semaphore with one sized from options, then restarts everything.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.task.MySemaphore
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.pref.OptionsGet

/**
 * 最大线程改动
 */
internal suspend fun onMaxTasksChangeBlock() {
    DownloadingData.downloadingList.value.forEach { item ->
        if (item.downloadingTask.isInProgress()) {
            item.downloadingTask.sendPause(StopReason.MaxTasksChange)
        }
    }
    // Waiting here before the swap keeps running tasks from still holding permits of the semaphore
    // being replaced.
    DownloadController.semaphore.waitAllTasksComplete()
    RR.i("线程数量："+OptionsGet.maxDownloadTasks)
    //新建一个信号量，替换之前的
    DownloadController.semaphore =
        MySemaphore(OptionsGet.maxDownloadTasks)
    //启动所有
    DownloadController.reStartAll(StopReason.MaxTasksChange)
}
