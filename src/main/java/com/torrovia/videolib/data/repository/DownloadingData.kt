/*
 * Holds the process-wide list of in-progress download items in a MutableStateFlow. Every change
 * goes through update with a new list, so collectors see each change. New items go to the front,
 * and sortByPriority reorders the list by each task's priority, highest first. findDownloadingTask
 * copies task references from matching list entries onto a separate VideoItem, so that item shows
 * progress that is already running.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.videoitem.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * 该类用于表示当前下载任务的状态
 */
object DownloadingData {
    /**
     * 正在下载表
     */
    val downloadingList = MutableStateFlow(emptyList<DownloadItem>())

    /**
     * 添加一个下载项
     */
    fun addDownloadItem(downloadItem: DownloadItem) {
        // The newest item comes first.
        downloadingList.update {
            /**
             * 将新的下载项添加到列表头部
             */
            listOf(downloadItem) + it
        }
    }

    /**
     * 移除一个下载项
     */
    fun removeDownloadItem(downloadItem: DownloadItem) {
        downloadingList.update {
            // List minus removes only the first equal element; removeAll drops every item that
            // shares a task.
            it - downloadItem
        }
    }

    /**
     * 清空下载项
     */
    fun clear() {
        downloadingList.update {
            emptyList()
        }
    }

    /**
     * 根据传入的下载数据查找当前列表中的下载项
     */
    fun findDownloadItem(dlTask: DownloadingTask): DownloadItem? {
        // Matches on the task, and only the first matching item is returned.
        return downloadingList.value.firstOrNull {
            it.downloadingTask == dlTask
        }
    }

    fun findDownloadingTask(videoItem: VideoItem) {
        downloadingList.value.forEach {
            val item = (it.item as? VideoItem) ?: return@forEach
            // PlayListState.isEqual decides whether two VideoItems are the same entry; entries
            // that are not VideoItems are skipped.
            if (PlayListState.isEqual(item, videoItem)) {
                if (item.downloadingTask != null) {
                    videoItem.downloadingTask = it.downloadingTask
                }
                item.childVideoList?.let { sourceList ->
                    videoItem.childVideoList?.let { targetList ->
                        if (sourceList.size == targetList.size) {
                            // Children are paired by position, and only when both child lists have
                            // the same size; otherwise the target's children are left untouched.
                            for (i in sourceList.indices) {
                                val downloadTask = sourceList[i].downloadingTask//如果存在，就是一个下载任务
                                // A target child keeps its own task when the source child has
                                // none.
                                if (downloadTask != null) {//将下载任务放入播放项
                                    targetList[i].downloadingTask = downloadTask
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 对下载项中的下载优先级进行排序
     */
    fun sortByPriority() {
        downloadingList.update {
            // sortedByDescending is stable, so items with equal priority keep their current order,
            // newest first.
            it.sortedByDescending { d ->
                d.downloadingTask.downloadPriority.intValue
            }
        }
    }

    /**
     * 移除所有与该下载任务关联的下载项
     */
    fun removeAll(dlTask: DownloadingTask) {
        downloadingList.update {
            it.filter { f ->
                f.downloadingTask != dlTask
            }
        }
    }
}
