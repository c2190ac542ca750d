/*
 * Flags the ImageItem as having failed to get its info.
 */
package com.torrovia.videolib.httpkit

import com.torrovia.videolib.core.img.ImageItem

internal fun markInfoFail(imageItem: ImageItem) {
    imageItem.setGetInfoFail(true)
}
