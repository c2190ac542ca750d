/*
 * Deletes each item in the current downloading list through DownloadingAction.onDel, then suspends
 * on the controller's semaphore until all tasks report completion.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.user_action.downloading.DownloadingAction

// 删除全部下载中任务并等待其完成
suspend fun waitAllDownloadsDone() {
    //删除所有下载中任务
    DownloadingData.downloadingList.value.forEach {
        DownloadingAction.onDel(it)
    }
    //等待全部任务完成
    RR.i("等待全部任务完成")
    // Waiting after the deletions lets tasks that were already running finish before this function
    // returns.
    DownloadController.semaphore.waitAllTasksComplete()
    RR.i("全部任务完成。。。")
}
