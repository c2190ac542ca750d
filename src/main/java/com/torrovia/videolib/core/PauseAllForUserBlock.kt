/*
 * Pauses every in-progress download as a user stop, then suspends until the semaphore reports all
 * tasks complete; tasks not in progress are left alone.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.entity.StopReason

internal suspend fun pauseAllForUserBlock() {
    //向进行中的任务发送暂停，并等待所有任务完成
    DownloadingData.downloadingList.value.forEach { item ->
        if (item.downloadingTask.isInProgress()) {
            item.downloadingTask.sendPause(StopReason.UserStop)
        }
    }
    DownloadController.semaphore.waitAllTasksComplete()
}
