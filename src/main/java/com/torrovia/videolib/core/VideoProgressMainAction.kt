/*
 * Writes one progress value straight onto the downloading task it was built with, replacing that
 * task's downloadProgress.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask
import kotlinx.coroutines.CoroutineScope

internal class VideoProgressMainAction(
    private val dlTask: DownloadingTask,
    private val progress: DownloadProgress
) {
    suspend operator fun invoke(main: CoroutineScope) {
        dlTask.downloadProgress = progress
    }
}
