/*
 * Replaces the task's progress snapshot; publishProgress calls this inside withMain, so that is
 * where the write occurs.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask

fun applyDownloadProgress(dlTask: DownloadingTask, downloadProgress: DownloadProgress) {
    dlTask.downloadProgress = downloadProgress
}
