/*
 * Resets a download task's priority to Normal by assigning its downloadPriority field.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadPriority
import com.torrovia.videolib.core.task.DownloadingTask

fun setNormalPriority(task: DownloadingTask) {
    task.downloadPriority = DownloadPriority.Normal
}
