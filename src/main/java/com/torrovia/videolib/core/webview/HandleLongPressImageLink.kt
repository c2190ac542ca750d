/*
 * Runs the menu action for an image's link, but only for the current long-press target.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.img.ImageItem

suspend fun WebViewFragment.handleLongPressImageLink(imageItem: ImageItem, pathFileName: String) {
    RR.i("图片链接：" + pathFileName)
    // Nothing runs if another image was long-pressed meanwhile or the menu is closed.
    if (imageItem == this.onLongPressImageItem && this.isShowLongPressMenu.value) {
        exeMenuVideoLink(pathFileName)
    }
}
