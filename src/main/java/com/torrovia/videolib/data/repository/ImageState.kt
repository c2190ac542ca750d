/*
 * Wraps a finished image download's row for the UI. Its fields copy the row once at construction,
 * and only the name is Compose state. Paths derive from the id under the download folder. The
 * display model and the MIME type and file name helpers follow the row's image type, and the
 * display model prefers an external URI when one is set.
 */
package com.torrovia.videolib.data.repository

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.data.room.DownloadEntity
import java.io.File

/**
 * 图片组件
 * 一张下载完成的图片，绑定 DownloadEntity
 */
class ImageState(
    downloadEntity: DownloadEntity
) : DownloadState(downloadEntity) {

    val id = downloadEntity.id

    var nameState by mutableStateOf(downloadEntity.saveName)

    // 只有类型名属于 ImageType 的记录才会建成 ImageState
    val imageType: ImageType = ImageType.entries.first { it.toName() == downloadEntity.videoType }

    var fromUrl = downloadEntity.fromUrl

    var folderId = downloadEntity.folderId

    var fileSize = downloadEntity.fileSize

    var width = downloadEntity.width

    var height = downloadEntity.height

    var locationUri: Uri? = downloadEntity.locationUri?.let { Uri.parse(it) }

    /**
     * Recomputed on each access from DownloadEngine.downloadFolder.
     */
    val thisDir: File
        get() = DownloadEngine.downloadFolder.resolve(id.toString())

    //App 内置库中的图片文件，如 42/42.png
    val imageFile: File
        get() = thisDir.resolve("$id.${imageType.toName()}")

    //外部位置优先
    val displayModel: Any
        get() = locationUri ?: imageFile

    val trimMimeType: String
        get() = MimeTypeMap.getSingleton().getMimeTypeFromExtension(imageType.toName())
            ?: "image/${imageType.toName()}"

    //带后缀的文件名，已有后缀时不再添加
    val outputFileName: String
        get() {
            val suffix = ".${imageType.toName()}"
            // For a type named png, "cat" gives "cat.png" and "cat.png" stays as it is. The match
            // is case-sensitive, so "cat.PNG" becomes "cat.PNG.png".
            return if (nameState.endsWith(suffix)) nameState else "$nameState$suffix"
        }
}
