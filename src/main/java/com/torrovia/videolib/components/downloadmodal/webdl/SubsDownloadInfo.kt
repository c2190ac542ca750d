/*
 * Holds the details of a subtitle file found during a web download, and works out its file name
 * from the response header or the URL.
 */
package com.torrovia.videolib.components.downloadmodal.webdl

import android.net.Uri
import java.net.URLDecoder

/**
 * 网页下载时发现的字幕文件：地址、UA、文件名、类型、长度(字节，未知为 -1)
 */
data class SubsDownloadInfo(
    val url: String,
    val userAgent: String,
    val fileName: String,
    val mimeType: String,
    val contentLength: Long,
) {
    companion object {
        /**
         * 文件名取 Content-Disposition 的 filename*(RFC 5987) 或 filename，没有时取链接路径最后一段
         */
        fun parseFileName(url: String, contentDisposition: String?): String {
            val cd = contentDisposition ?: ""
            // filename* wins and is percent-decoded, so filename*=UTF-8''a%20b.srt gives a b.srt;
            // if decoding throws, the raw text is kept.
            Regex("filename\\*\\s*=\\s*(?:[\\w-]+'[^']*')?\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(cd)?.let {
                return runCatching { URLDecoder.decode(it.groupValues[1].trim(), "UTF-8") }.getOrDefault(it.groupValues[1].trim())
            }
            Regex("filename\\s*=\\s*\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(cd)?.let {
                return it.groupValues[1].trim()
            }
            // With neither header form present, the last path segment is used, or an empty string
            // when the URL has none.
            return Uri.parse(url).lastPathSegment ?: ""
        }
    }
}
