/*
 * Keeps the fragment's long-press video item and the per-link cache updated from the task's video
 * item flow.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.videolib.core.videoitem.VideoItemCache
import com.torrovia.videoui.pick_video.PickVideoTask

suspend fun WebViewFragment.collectVideoItem(pickVideoTask: PickVideoTask, link: String) {
    //收集视频信息
    pickVideoTask.videoItem.collect {
        // Null emissions are skipped, so the previous item stays in place.
        it?.let {
            onLongPressVideoItem = it
            //添加到缓存中
            VideoItemCache.addCache(link, it)
        }
    }
}
