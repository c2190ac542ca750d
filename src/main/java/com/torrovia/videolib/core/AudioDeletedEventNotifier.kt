/*
 * Suspend callable that reports its audio item through DownloadEvent.onDelAudio when invoked.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.data.event.DownloadEvent

internal class AudioDeletedEventNotifier(private val audioItem: AudioItem) {
    suspend operator fun invoke() = DownloadEvent.onDelAudio(audioItem)
}
