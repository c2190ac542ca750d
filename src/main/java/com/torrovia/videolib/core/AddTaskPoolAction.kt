/*
 * Suspending entry point that hands a single DownloadItem to DownloadController's task pool.
 */
package com.torrovia.videolib.core

suspend fun addItemToTaskPool(item: DownloadItem) {
    DownloadController.addTaskPool(item)
}
