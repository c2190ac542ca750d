/*
 * Changes one item's priority by pausing all downloads, waiting for them to stop, updating
 * priorities and re-sorting the list on the main thread, then restarting everything.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.task.DownloadPriority
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.data.repository.DownloadingData

/**
 * 设置优先级
 */
internal suspend fun setPriorityForUserBlock(
    downloadPriority: DownloadPriority,
    downloadItem: DownloadItem
) {
    //暂停所有，并且等待完成
    DownloadController.sendPauseAll(StopReason.PriorityChange)
    RR.i("设置优先级，等待全部暂停")
    DownloadController.semaphore.waitAllTasksComplete()
    RR.i("设置优先级，等待全部暂停完成")
    withMain {
        //如果设置的独占优先级，则需要重置已经存在的独占优先级任务
        if (DownloadPriority.Exclusive == downloadPriority) {
            // Only the first existing Exclusive task is demoted to High; if that is the same item,
            // the next assignment makes it Exclusive again.
            val find = DownloadingData.downloadingList.value.find {
                it.downloadingTask.downloadPriority == DownloadPriority.Exclusive
            }
            find?.let {
                it.downloadingTask.downloadPriority = DownloadPriority.High
            }
        }
        downloadItem.downloadingTask.downloadPriority = downloadPriority
        DownloadingData.sortByPriority()
    }
    //启动所有
    DownloadController.reStartAll(StopReason.PriorityChange)
}
