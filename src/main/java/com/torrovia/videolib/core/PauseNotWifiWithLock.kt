/*
 * Runs pauseAllIfNotWifi inside the controller's withLock block, so the pause happens under that
 * lock.
 */
package com.torrovia.videolib.core

suspend fun DownloadController.pauseNotWifiWithLock() {
    withLock { pauseAllIfNotWifi() }
}
