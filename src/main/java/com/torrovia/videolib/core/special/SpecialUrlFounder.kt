/*
 * Picks the first listed UrlSniffer whose canExe accepts the page and lets it find the video, so
 * list order decides when several match.
 */
package com.torrovia.videolib.core.special

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl

object SpecialUrlFounder {

    private val snifferList: List<UrlSniffer> = listOf(PhUrlSniffer())

    /** 由第一个能处理该页面的嗅探器来找，没有则返回null */
    suspend fun tryFound(url: String, onFoundNewUrl: (OkUrl) -> Unit): VideoItem? {
        val sniffer = snifferList.firstOrNull { it.canExe(url) } ?: return null
        return sniffer.tryFoundUrl(url, onFoundNewUrl)
    }
}
