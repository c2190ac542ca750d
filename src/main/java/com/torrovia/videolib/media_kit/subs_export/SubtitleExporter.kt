/*
 * Copies a subtitle file into the public Downloads folder. On Android 10 and later it inserts into
 * MediaStore Downloads; on older versions it copies the file directly to a generated name. Returns
 * true only when the copy ran; a missing source, a failed insert, a missing stream or any
 * exception gives false.
 */
package com.torrovia.videolib.media_kit.subs_export

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.torrovia.videolib.RR
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.File

/**
 * 字幕导出到系统的下载目录(Download)
 */
object SubtitleExporter {

    fun exportToDownloads(activity: Activity, file: File): Boolean {
        if (!file.exists()) return false
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = activity.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    // RELATIVE_PATH places the entry under Download.
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return false
                resolver.openOutputStream(uri)?.use { VideoExportDirKit.copy(file, it) } ?: return false
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                FileKit.mkdirsIfNotExist(dir)
                // copyTo without overwrite throws if the target already exists, which the catch
                // turns into false.
                file.copyTo(FileKit.generateUniqueFile(dir, file.name))
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("字幕导出失败:${file.absolutePath}")
            false
        }
    }
}
