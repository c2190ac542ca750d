/*
 * Writes files into a folder the user picked through the Storage Access Framework by creating a
 * document there and streaming bytes into it. It also provides the buffered copy routines used by
 * the other exporters and by image import. Progress callbacks receive the bytes copied so far and
 * the total.
 */
package com.torrovia.videolib.media_kit.video_export

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.RR
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * 导出到用户选择的文件夹(SAF树Uri)
 */
object VideoExportDirKit {

    /**
     * @return 新文件的Uri，失败为null
     */
    fun export(
        context: Context,
        file: File,
        fileName: String,
        treeUri: Uri,
        progressCallback: ((Long, Long) -> Unit)? = null,
    ): Uri? {
        if (!file.exists()) return null
        return try {
            val docDir = DocumentFile.fromTreeUri(context, treeUri) ?: return null
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "video/*"
            val destFile = docDir.createFile(mimeType, fileName) ?: return null
            val os = context.contentResolver.openOutputStream(destFile.uri) ?: return null
            os.use { copy(file, it, progressCallback = progressCallback) }
            destFile.uri
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("导出失败:${file.absolutePath}")
            null
        }
    }

    fun copy(
        input: File,
        output: OutputStream,
        progressCallback: ((Long, Long) -> Unit)? = null,
    ) {
        // The total passed on is the file's length at the time of the call.
        input.inputStream().use { copy(it, output, input.length(), progressCallback) }
    }

    /**
     * 复制并回调进度(已复制字节, 总字节)
     */
    fun copy(
        input: InputStream,
        output: OutputStream,
        totalBytes: Long,
        progressCallback: ((Long, Long) -> Unit)? = null,
    ) {
        val buffer = ByteArray(64 * 1024)
        var copied = 0L
        // Calls back after every chunk of up to 64 KiB; a totalBytes of -1 for an unknown size is
        // passed through unchanged.
        while (true) {
            val len = input.read(buffer)
            if (len == -1) break
            output.write(buffer, 0, len)
            copied += len
            progressCallback?.invoke(copied, totalBytes)
        }
        // Flushes but never closes output; the caller owns both streams.
        output.flush()
    }
}
