/*
 * Puts a download item back into the controller's task pool through addTaskPool.
 */
package com.torrovia.videolib.core

suspend fun retryAddTaskPool(downloadItem: DownloadItem) {
    DownloadController.addTaskPool(downloadItem)
}
