/*
 * Reads local cache info for a long-pressed image, then opens the menu for it on the main thread.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.videolib.core.img.ImageCache
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.kit.withMain

suspend fun WebViewFragment.loadLongPressImage(imageItem: ImageItem) {
    ImageCache.readImageInfoFromLocal(imageItem)
    withMain {
        onLongPressImageItem = imageItem

        isShowLongPressMenu.value = true
    }
    // This check comes after the local read, so a download starts only when that read found no
    // cached file.
    if (imageItem.localCacheFile == null) {
        //本地未缓存
        ImageCache.loadImageItem(imageItem)
    }
}
