/*
 * Fetches playlist resources with a disk cache: media playlists are parsed through IndexParser,
 * and key files and init sections are saved under cacheDelOnStart. Each is returned from cache
 * when a usable copy already exists.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.m3u8.baseparse.IndexParser
import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File

object M3u8HttpKit {

    /**
     * 媒体列表：本地缓存存在时读缓存，否则下载并写入缓存
     */
    suspend fun getM3u8(okUrl: OkUrl, localCache: File): M3u8? {
        if (localCache.exists()) {
            // A cached file that no longer parses is ignored, then fetched again and overwritten.
            IndexParser.parse(localCache.readText())?.let { return it }
        }
        val text = HttpGetSuspend.getText(okUrl)?.respText ?: run {
            RR.e("getM3u8失败:${okUrl.url}")
            return null
        }
        val m3u8 = IndexParser.parse(text) ?: return null
        try {
            localCache.parentFile?.mkdirs()
            // This method only writes text that IndexParser accepted; a failed write still returns
            // the parsed playlist.
            localCache.writeText(m3u8.text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return m3u8
    }

    /**
     * 密钥文件(EXT-X-KEY的URI)缓存到 cacheDelOnStart/<url的md5>.key，返回其路径；下载失败返回null
     */
    suspend fun getM3u8Key(okUrl: OkUrl): String? {
        val keyFile = DownloadEngine.cacheDelOnStart.resolve("${okUrl.url.md5()}.key")
        // An empty file counts as missing and is downloaded again.
        if (keyFile.exists() && keyFile.length() > 0) return keyFile.absolutePath
        val ok = HttpGetSuspend.downloadAllUseTmp(okUrl, keyFile.absolutePath)
        if (!ok || !keyFile.exists()) {
            RR.e("获取key失败[${okUrl.respCode}]:${okUrl.url}")
            return null
        }
        return keyFile.absolutePath
    }

    /**
     * 初始化片段(EXT-X-MAP)，end为-1时取到文件末尾；返回缓存文件路径，失败返回null
     */
    suspend fun getM3u8Map(okUrl: OkUrl, start: Long, end: Long): String? {
        // The range is part of the file name, so two ranges of one url are cached apart.
        val mapFile = DownloadEngine.cacheDelOnStart.resolve("${okUrl.url.md5()}_${start}_$end.map")
        if (mapFile.exists() && mapFile.length() > 0) return mapFile.absolutePath
        val ok = HttpGetSuspend.downloadAllUseTmp(okUrl, mapFile.absolutePath, start, end)
        if (!ok || !mapFile.exists()) {
            RR.e("获取map失败[${okUrl.respCode}]:${okUrl.url}")
            return null
        }
        return mapFile.absolutePath
    }
}
