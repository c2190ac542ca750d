/*
 * Caches web images as files named by the MD5 of their URL in a "web_images" folder under
 * DownloadEngine.cacheDelOnStart, and fills an ImageItem's size, dimensions and mime type.
 * loadImageItem uses a cached file if one exists, marks oversized items as big without downloading
 * them, and otherwise downloads the image before reading its bounds. saveImageInfo takes the same
 * fields from response headers instead of a file. localCacheFile is always assigned inside
 * withMain.
 */
package com.torrovia.videolib.core.img

import android.graphics.BitmapFactory
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.kit.withMain
import java.io.File

object ImageCache {

    /**
     * Reads the image info from the local cache if a cached file exists.
     * Returns false when no cached file is present.
     */
    suspend fun readImageInfoFromLocal(imageItem: ImageItem): Boolean {
        val webImageDir = DownloadEngine.cacheDelOnStart.resolve("web_images")
        if (!webImageDir.exists()) webImageDir.mkdirs()
        // The key depends only on the URL, so this lookup finds the same file that loadImageItem
        // writes.
        val md5File = webImageDir.resolve(imageItem.okUrl.url.md5())
        if (!md5File.exists()) {
            return false
        }
        RR.i("发现缓存:" + imageItem.okUrl.url)
        readImageInfo(imageItem, md5File)
        withMain {
            imageItem.localCacheFile = md5File
        }
        return true
    }

    suspend fun loadImageItem(imageItem: ImageItem) {
        val webImageDir = DownloadEngine.cacheDelOnStart.resolve("web_images")
        if (!webImageDir.exists()) webImageDir.mkdirs()
        val key = imageItem.okUrl.url.md5()
        val webImageFile = webImageDir.resolve(key)
        if (webImageFile.exists()){
            RR.i("发现缓存:" + imageItem.okUrl.url)
            readImageInfo(imageItem, webImageFile)
            withMain {
                imageItem.localCacheFile = webImageFile
            }
            return
        }else{
            // A big image is only flagged and never downloaded, so the caller gets isBigImage set
            // with localCacheFile left unset.
            if(imageItem.fileSize > ImageItem.bigImageFileSize) {
                withMain {
                    imageItem.isBigImage = true
                }
                return
            }
            val result = HttpGetSuspend.downloadAllUseTmp(imageItem.okUrl, webImageFile.absolutePath)
            // If the download fails, nothing on the item changes.
            if(!result){
                return
            }
        }
        withMain {
            imageItem.localCacheFile = webImageFile
            // Here readImageInfo runs inside withMain, while on a cache hit it runs before the
            // switch.
            readImageInfo(imageItem, webImageFile)
        }
    }

    /**
     * 只读了文件头时(HttpGetSuspend.readImageInfo)，把响应和文件头的信息写到图片项上
     */
    fun saveImageInfo(imageItem: ImageItem) {
        val okUrl = imageItem.okUrl
        // A length of zero or less is treated as unknown and keeps the current fileSize.
        if (okUrl.respContentLength > 0) imageItem.fileSize = okUrl.respContentLength
        imageItem.width = imageItem.imageWidth.toLong()
        imageItem.height = imageItem.imageHeight.toLong()
        val contentType = okUrl.respContentType
        if (contentType != null && contentType.startsWith("image/")) {
            imageItem.mimeType = contentType
            imageItem.sureImageTypeForMimeType()
        }
    }
}

fun readImageInfo(imageItem: ImageItem, localFile: File) {
    val options = BitmapFactory.Options()
    // Decode only the bounds to read size and mime type without loading the bitmap
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(localFile.absolutePath, options)
    // If decoding fails, BitmapFactory leaves outWidth and outHeight at -1 and outMimeType null,
    // which gives sizes of -1 and an empty mime type.
    imageItem.width = options.outWidth.toLong()
    imageItem.height = options.outHeight.toLong()
    imageItem.mimeType = options.outMimeType ?: ""
    imageItem.sureImageTypeForMimeType()
    imageItem.fileSize = localFile.length()
}
