/*
 * Concurrent map keyed by page url; adding the same page again replaces the earlier item.
 */
package com.torrovia.videolib.core.videoitem

import java.util.concurrent.ConcurrentHashMap

/**
 * 页面地址 -> 该页面解析出的视频，后台解析的结果留给之后打开同一页面时使用
 */
object VideoItemCache {
    val cacheMap = ConcurrentHashMap<String, VideoItem>()

    fun addCache(pageUrl: String, item: VideoItem) {
        cacheMap[pageUrl] = item
    }
}
