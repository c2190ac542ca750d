/*
 * Suspend callable that reports its video item through DownloadEvent.onDownloadCompleted when
 * invoked.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent

internal class VideoCompletedEventNotifier(private val cloneVideoItem: VideoItem) {
    suspend operator fun invoke() = DownloadEvent.onDownloadCompleted(cloneVideoItem)
}
