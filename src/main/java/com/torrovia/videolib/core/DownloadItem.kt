/*
 * One download queue entry. It pairs an item with its task and the callbacks the queue calls to
 * download, delete and finish it. isRetry and preHttpCode carry state between attempts.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.StopFlag
import java.util.UUID

/**
 * 下载队列中的一项：视频(VideoItem)或音频(AudioItem)，及其下载、删除、完成时的动作
 */
class DownloadItem(
    val item: Any,
    val downloadingTask: DownloadingTask,
    val onDownload: suspend (StopFlag, Boolean, Int) -> Boolean,
    val onDel: suspend () -> Unit,
    val onDownloadCompleted: suspend () -> Unit,
) {
    /**
     * A random uuid per instance, so two entries for the same item still differ.
     */
    val uuid: String = UUID.randomUUID().toString()

    /**
     * 是否为重试(自动重试或刷新链接后)
     */
    var isRetry: Boolean = false

    /**
     * 上一次失败时的http码
     */
    var preHttpCode: Int = 200
}
