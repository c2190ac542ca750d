/*
 * Stops a download task by setting its stop flag's status to Stop.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.DlStatus

fun markTaskStopped(task: DownloadingTask) {
    task.stopFlag.dlStatus = DlStatus.Stop
}
