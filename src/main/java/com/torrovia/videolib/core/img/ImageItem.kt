/*
 * Holds one image found on a web page as Compose-observable state: size, dimensions, type, cache
 * file, and loading and check flags. The type starts from the URL, or Jpg if the URL gives none.
 * The path suffix or the mime type can refine it later. trimMimeType and defaultName derive a mime
 * string and a file name from this state.
 */
package com.torrovia.videolib.core.img

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File
import java.util.UUID

/**
 * 网页中发现的图片
 */
class ImageItem(val okUrl: OkUrl) {
    companion object {
        //超过此大小的图片不自动缓存
        const val bigImageFileSize = 10L * 1024 * 1024
    }

    val uuid: String = UUID.randomUUID().toString()

    //img的alt
    var alt by mutableStateOf("")

    var fileSize by mutableStateOf(0L)

    //解码出的宽高
    var width by mutableStateOf(0L)
    var height by mutableStateOf(0L)

    //只读取文件头得到的宽高
    var imageWidth = 0
    /**
     * Like imageWidth, this is a plain field, so changing it does not cause recomposition.
     */
    var imageHeight = 0

    var mimeType = ""

    /**
     * Private, so the type changes only through setImageType or the sure* methods.
     */
    private var type by mutableStateOf(okUrl.imageType ?: ImageType.Jpg)
    val imageType: ImageType get() = type

    //本地缓存的图片文件
    var localCacheFile: File? by mutableStateOf(null)

    var isBigImage by mutableStateOf(false)

    /**
     * Starts true; it is changed only through setIsLoading.
     */
    var isLoading by mutableStateOf(true)
        private set

    var isInfoFail by mutableStateOf(false)
        private set

    var isChecked by mutableStateOf(false)

    fun setImageType(imageType: ImageType) {
        type = imageType
    }

    fun setIsLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setGetInfoFail(fail: Boolean) {
        isInfoFail = fail
    }

    /** 由路径最后一段的后缀确定类型，认不出时不变 */
    fun sureImageType(lastPathSegment: String) {
        ImageType.parseImageType(lastPathSegment)?.let { type = it }
    }

    /** 由mimeType(image/png...)确定类型，认不出时不变 */
    fun sureImageTypeForMimeType() {
        // Example: "image/png; charset=x" trims to "image/png", which gives "png", then ".png",
        // then Png. A non-image mime gives an empty suffix and returns. An empty mimeType falls
        // back to the current type, so the type stays the same.
        val sub = trimMimeType.substringAfter("image/", "")
        if (sub.isEmpty()) return
        ImageType.parseImageType(".$sub")?.let { type = it }
    }

    /** 去掉参数后的mimeType，未知时由类型推出 */
    val trimMimeType: String
        get() = mimeType.substringBefore(';').trim().ifEmpty { "image/" + imageType.toName() }

    /** 默认文件名(不带后缀)：alt，否则链接最后一段去掉后缀 */
    val defaultName: String
        get() {
            // A non-blank alt wins and is returned trimmed.
            if (alt.isNotBlank()) return alt.trim()
            val last = Uri.parse(okUrl.url).lastPathSegment ?: ""
            // Example: ".../photo.jpg" gives "photo", and a segment with no dot is kept whole.
            // When nothing is left, the name is "image_" plus the current millis, so two calls can
            // return different names.
            return last.substringBeforeLast('.').ifEmpty { "image_" + System.currentTimeMillis() }
        }
}
