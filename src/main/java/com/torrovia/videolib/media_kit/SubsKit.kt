/*
 * Helpers for subtitle handling: classifying a Media3 track format as a text track by its sample
 * MIME type, comparing two files byte for byte, rewriting a subtitle file in place as UTF-8
 * without a byte order mark, and resolving a display name for a content Uri. The methods are
 * independent and share no state.
 */
package com.torrovia.videolib.media_kit

import android.net.Uri
import android.provider.OpenableColumns
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import com.torrovia.video.MyApp
import java.io.File
import java.nio.charset.Charset
import org.mozilla.universalchardet.UniversalDetector

object SubsKit {

    /**
     * Returns true only for the listed subtitle and caption MIME types; a null sampleMimeType
     * falls to the else branch and gives false.
     */
    fun isSubs(format: Format): Boolean {
        return when (format.sampleMimeType) {
            MimeTypes.TEXT_VTT,
            MimeTypes.APPLICATION_MP4VTT,
            MimeTypes.APPLICATION_MEDIA3_CUES,
            MimeTypes.TEXT_SSA,
            MimeTypes.APPLICATION_CEA608,
            MimeTypes.APPLICATION_CEA708,
            MimeTypes.APPLICATION_SUBRIP,
            MimeTypes.APPLICATION_TTML -> true

            else -> false
        }
    }

    fun isSubtitleFileEqual(f1: File, f2: File): Boolean {
        // Differing lengths settle the answer without reading either file; equal lengths load both
        // files fully into memory.
        if (f1.length() != f2.length()) return false
        val f1Read = f1.readBytes()
        val f2Read = f2.readBytes()
        return f1Read.contentEquals(f2Read)
    }

    fun convertToUtf8(subsFile: File) {
        try {
            if (!subsFile.exists()) return

            val bytes = subsFile.readBytes()
            // The detector is fed the whole file in one call; detectedCharset stays null when it
            // cannot decide.
            val detector = UniversalDetector(null)
            detector.handleData(bytes, 0, bytes.size)
            detector.dataEnd()
            val charsetName: String? = detector.detectedCharset
            detector.reset()

            // 安全地确定字符集
            val charset: Charset = when {
                // Null and any-case UTF-8 both map to UTF_8; any other name goes through
                // Charset.forName, which throws for unknown names, and the catch below then leaves
                // the file untouched.
                charsetName == null -> Charsets.UTF_8
                charsetName.equals("UTF-8", true) -> Charsets.UTF_8
                else -> Charset.forName(charsetName)
            }

            val text = String(bytes, charset)
            // Decoding keeps a leading BOM as the character U+FEFF, so it is checked on the
            // decoded text rather than on the raw bytes.
            val hasBOM = text.startsWith("\uFEFF")

            // 只有在需要转换时才写入
            if (charset == Charsets.UTF_8 && !hasBOM) {
                return // 已经是 UTF-8 无 BOM，无需处理
            }

            // 使用写入时无 BOM 的写法
            val outputStream = subsFile.outputStream()
            // The file is truncated when the stream opens, before writing starts; use closes it
            // even if the write fails. For example, a file detected as a non-UTF-8 charset is
            // decoded and written back as UTF-8 bytes.
            outputStream.use {
                // 直接写入（如果原来有 BOM，会被去除）
                val finalText = if (hasBOM) text.removePrefix("\uFEFF") else text
                it.write(finalText.toByteArray(Charsets.UTF_8))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFileName(uri: Uri): String? {
        val cursor = MyApp.applicationContext().contentResolver.query(
            uri, null, null, null, null
        )
        val fileName = cursor?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (it.moveToFirst()) it.getString(nameIndex) else null
        }
        if (fileName != null) return fileName
        // Fallback when the resolver gives no name. For a Uri ending in subs/a.srt this yields
        // a.srt; a segment with no slash is returned unchanged.
        return uri.lastPathSegment?.substringAfterLast('/')
    }
}
