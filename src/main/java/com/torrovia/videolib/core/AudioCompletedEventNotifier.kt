/*
 * Suspend callable that reports its audio item through DownloadEvent.onDownloadCompleted when
 * invoked.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.data.event.DownloadEvent

internal class AudioCompletedEventNotifier(private val audioItem: AudioItem) {
    suspend operator fun invoke() = DownloadEvent.onDownloadCompleted(audioItem)
}
