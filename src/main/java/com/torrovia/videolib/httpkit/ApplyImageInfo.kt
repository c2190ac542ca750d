/*
 * Fills an ImageItem from decoded BitmapFactory bounds and the connection's content length, then
 * clears its info-failure flag.
 */
package com.torrovia.videolib.httpkit

import android.graphics.BitmapFactory
import com.torrovia.videolib.core.img.ImageItem
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal fun applyImageInfo(
    imageItem: ImageItem,
    opts: BitmapFactory.Options,
    conn: Ref.ObjectRef<HttpURLConnection?>
) {
    // A null outMimeType is stored as an empty string.
    imageItem.mimeType = opts.outMimeType ?: ""
    imageItem.sureImageTypeForMimeType()
    imageItem.width = opts.outWidth.toLong()
    imageItem.height = opts.outHeight.toLong()
    // Per HttpURLConnection, this is -1 when the server sends no length.
    imageItem.fileSize = conn.element!!.contentLengthLong
    imageItem.setGetInfoFail(false)
}
