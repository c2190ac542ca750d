/*
 * Reports an audio item's deletion by passing it to DownloadEvent.onDelAudio.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.data.event.DownloadEvent

suspend fun notifyAudioDeleted(audioItem: AudioItem) {
    DownloadEvent.onDelAudio(audioItem)
}
