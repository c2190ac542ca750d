/*
 * Restarts tasks through DownloadController.reStartAll, passing NotWifi as the reason.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.entity.StopReason

suspend fun restartAllNotWifi() {
    DownloadController.reStartAll(StopReason.NotWifi)
}
