/*
 * Copies an image shared by another app into a temporary cache file while reporting progress, then
 * reads its pixel size without decoding the pixels. It then registers the image through
 * VideoRepository in the currently open folder and copies the bytes to the record's image file.
 * The extension comes from the content resolver's mime type and must match an ImageType name;
 * otherwise Jpg is used. Any exception is logged and reported as false.
 */
package com.torrovia.videolib.media_kit.import_

import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableFloatState
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.UriKit
import com.torrovia.videolib.kit.generateRandomString
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.FileOutputStream

/**
 * 将其他应用的图片导入当前文件夹(与音频导入相同)
 */
object ImageImport {

    suspend fun import_(uri: Uri, progress: MutableFloatState?): Boolean {
        try {
            val context = DownloadEngine.appContext
            val mimeType = context.contentResolver.getType(uri)
            // For example, image/png maps to png; a null or unknown mime type falls back to jpg.
            val fileFormat = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
            val imageType = ImageType.entries.firstOrNull { it.toName() == fileFormat } ?: ImageType.Jpg

            // A random 16-character name keeps concurrent imports from sharing a temp file.
            val tmpFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + "." + imageType.toName())
            // A null input stream skips the copy, leaving no temp file, which the exists check
            // below turns into false.
            context.contentResolver.openInputStream(uri)?.use { source ->
                FileOutputStream(tmpFile).use { dest ->
                    VideoExportDirKit.copy(source, dest, UriKit.getFileSize(context, uri)) { copied, total ->
                        progress?.floatValue = copied * 1.0f / total
                    }
                }
            }
            if (!tmpFile.exists()) return false
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // inJustDecodeBounds fills only outWidth and outHeight; for data BitmapFactory cannot
            // decode, both stay -1.
            BitmapFactory.decodeFile(tmpFile.absolutePath, bounds)

            val item = ImageItem(OkUrl("")).apply {
                setImageType(imageType)
                fileSize = tmpFile.length()
                width = bounds.outWidth.toLong()
                height = bounds.outHeight.toLong()
            }
            // The display name without its last extension becomes the item name; for example,
            // IMG_01.jpeg gives IMG_01.
            val name = uri.showName(context).substringBeforeLast('.')
            val imageState = VideoRepository.addNewDownloadImage(
                item, name, FolderAction.currentFolderState, DownloadLocation.InApp, null, 1
            )
            //文件落定
            FileKit.mkdirsIfNotExist(imageState.thisDir)
            // The record has to be created first because its thisDir and imageFile give the
            // destination; an existing file there is overwritten.
            tmpFile.copyTo(imageState.imageFile, true)
            tmpFile.delete()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("ImageImport异常:${e.message}")
        }
        return false
    }
}
