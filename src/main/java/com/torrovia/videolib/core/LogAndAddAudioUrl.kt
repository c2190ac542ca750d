/*
 * Logs the audio type and URL, then forwards the OkUrl to audioParser.addAudioUrl.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.RR

internal suspend fun UrlParser.logAndAddAudioUrl(okUrl: OkUrl) {
    val audioType = okUrl.audioType
    val url = okUrl.url
    RR.i("[checkUrl]添加音频地址:[$audioType]$url")
    audioParser.addAudioUrl(okUrl)
}
