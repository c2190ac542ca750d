/*
 * Image formats keyed by file extension. toName gives the lowercase name, and parseImageType
 * matches a path ending in "." plus that name, ignoring case, so "A.PNG" gives Png. The first
 * match in declaration order wins.
 */
package com.torrovia.videolib.core.img

import java.util.Locale

enum class ImageType {
    Jpg, Jpeg, Png, Gif, Webp, Bmp, Avif, Heic;

    // Stored as DownloadEntity.videoType for images, e.g. "jpg".
    fun toName(): String = name.lowercase(Locale.ROOT)

    companion object {
        fun parseImageType(lastPathSegment: String): ImageType? {
            val lower = lastPathSegment.lowercase(Locale.ROOT)
            return entries.firstOrNull { lower.endsWith("." + it.toName()) }
        }
    }
}
