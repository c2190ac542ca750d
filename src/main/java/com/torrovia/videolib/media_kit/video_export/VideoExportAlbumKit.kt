/*
 * Publishes a local file into the shared media collections: it inserts a MediaStore row in the
 * collection for the type, streams the file into it and returns the new uri. On Android 10 and
 * later, the row is marked pending during the copy and released afterwards. Earlier versions
 * instead point the row at a path in the public folder. A failed copy deletes the row, so no empty
 * entry remains.
 */
package com.torrovia.videolib.media_kit.video_export

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import java.io.File

/**
 * 导出到系统相册(MediaStore)：视频到Movies，音频到Music，图片到Pictures
 */
object VideoExportAlbumKit {

    /**
     * @param destFolderName 导出后的文件名
     * @return 新媒体的Uri，失败为null
     */
    fun export(
        type: ExportFileType,
        inputFile: File,
        destFolderName: String,
        progressCallback: ((Long, Long) -> Unit)? = null,
    ): Uri? {
        if (!inputFile.exists()) return null
        val resolver = DownloadEngine.appContext.contentResolver
        val (collection, dir) = when (type) {
            ExportFileType.Video -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MOVIES
            ExportFileType.Audio -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MUSIC
            ExportFileType.Image -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_PICTURES
        }
        // Any dot counts as an extension; for example, clip with input a.mp4 gives clip.mp4, while
        // clip.v2 is used unchanged.
        val fileName = if (destFolderName.contains('.')) destFolderName else "$destFolderName.${inputFile.extension}"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            // An unknown extension leaves MIME_TYPE unset.
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.'))?.let {
                put(MediaStore.MediaColumns.MIME_TYPE, it)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
                // IS_PENDING 1 keeps the item hidden from other apps until the copy finishes.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                @Suppress("DEPRECATION")
                val publicDir = Environment.getExternalStoragePublicDirectory(dir)
                publicDir.mkdirs()
                // Before Android 10, the DATA column names the target file, so the public
                // directory is created first.
                put(MediaStore.MediaColumns.DATA, File(publicDir, fileName).absolutePath)
            }
        }
        val uri = resolver.insert(collection, values) ?: return null
        return try {
            val os = resolver.openOutputStream(uri) ?: throw IllegalStateException("no output stream")
            os.use { VideoExportDirKit.copy(inputFile, it, progressCallback = progressCallback) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING makes the finished item visible.
                resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            }
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("导出到相册失败:${inputFile.absolutePath}")
            resolver.delete(uri, null, null)
            null
        }
    }
}
