/*
 * Extension that hands an audio item straight to the parser's audioParser.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioItem

suspend fun UrlParser.addAudioItem(item: AudioItem) {
    audioParser.addAudioItem(item)
}
