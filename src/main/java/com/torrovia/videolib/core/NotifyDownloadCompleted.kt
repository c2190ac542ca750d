/*
 * Reports a finished audio item by passing it to DownloadEvent.onDownloadCompleted.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.data.event.DownloadEvent

suspend fun notifyDownloadCompleted(audioItem: AudioItem) {
    DownloadEvent.onDownloadCompleted(audioItem)
}
