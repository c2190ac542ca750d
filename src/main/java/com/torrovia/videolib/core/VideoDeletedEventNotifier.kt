/*
 * Suspend callable that reports its video item through DownloadEvent.onDelVideo when invoked.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent

internal class VideoDeletedEventNotifier(private val cloneVideoItem: VideoItem) {
    suspend operator fun invoke() = DownloadEvent.onDelVideo(cloneVideoItem)
}
