/*
 * SpecialUrlFounder calls tryFoundUrl only after canExe has accepted the page.
 */
package com.torrovia.videolib.core.special

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl

/** 特定网站的快速嗅探：页面一打开就直接从页面源码里取出视频地址 */
interface UrlSniffer {
    fun canExe(pageUrl: String): Boolean

    suspend fun tryFoundUrl(pageUrl: String, onFoundNewUrl: (OkUrl) -> Unit): VideoItem?
}
