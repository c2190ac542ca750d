/*
 * Sets the task's StopFlag reason to NotWifi, overwriting any earlier reason.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.StopReason

fun markNotWifi(dlTask: DownloadingTask) {
    dlTask.stopFlag.stopReason = StopReason.NotWifi
}
