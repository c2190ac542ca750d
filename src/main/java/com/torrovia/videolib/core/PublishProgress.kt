/*
 * Suspends until withMain has run applyDownloadProgress, so every progress update from
 * downloadItemAudio reaches the task through withMain.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.kit.withMain

suspend fun publishProgress(dlTask: DownloadingTask, progress: DownloadProgress) {
    withMain {
        applyDownloadProgress(dlTask, progress)
    }
}
