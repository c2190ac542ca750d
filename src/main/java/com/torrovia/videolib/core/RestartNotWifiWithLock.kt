/*
 * Runs restartAllNotWifi inside the controller's withLock block, matching the locked pause path.
 */
package com.torrovia.videolib.core

suspend fun DownloadController.restartNotWifiWithLock() {
    withLock { restartAllNotWifi() }
}
