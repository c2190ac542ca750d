/*
 * Ties a video item to its downloading task so callers pass only the stop settings;
 * DownloadEngine.download receives the task's download id as text, and progress returns through
 * VideoProgressHandler.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.entity.StopFlag

internal class VideoDownloadRunner(
    private val cloneVideoItem: VideoItem,
    private val dlTask: DownloadingTask
) {
    suspend operator fun invoke(
        flag: StopFlag,
        wholeStopFlag: Boolean,
        groupNum: Int
    ) = DownloadEngine.download(
        cloneVideoItem,
        dlTask.downloadId.toString(),
        flag,
        wholeStopFlag,
        groupNum,
        VideoProgressHandler(dlTask)::invoke
    )
}
