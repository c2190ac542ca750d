/*
 * Makes the same write as markNotWifi, so the task's StopFlag reason becomes NotWifi.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.StopReason

fun markNotWifiStop(dlTask: DownloadingTask) {
    dlTask.stopFlag.stopReason = StopReason.NotWifi
}
