/*
 * Gets an HLS playlist's text from a cache file, from text the caller already has, or over HTTP,
 * then builds a VideoItem for either a media playlist or a master playlist. The class only holds
 * callbacks and forwards them to the companion function, which does all the work. While parsing,
 * it reports what it finds: large MP4 responses and a master's child variants go to onFoundNewUrl,
 * audio renditions go to the audio callbacks, and key URLs that could be fetched go to onSaveKey.
 * It returns null when the text can't be obtained or parsed.
 */
package com.torrovia.videolib.core.m3u8

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.m3u8.baseparse.IndexParser
import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit
import com.torrovia.videolib.core.m3u8.baseparse.MasterParser
import com.torrovia.videolib.core.m3u8.videoitem.M3u8HttpKit
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType

/**
 * Holds the callbacks once, so callers can parse many URLs without passing them each time.
 */
class M3u8Parser(
    val onFoundNewUrl: (OkUrl) -> Unit,
    val onFoundAudioItem: (suspend (AudioItem, M3u8IndexVideoItem) -> Unit)? = null,
    val onFoundAudioItemFromMaster: (suspend (AudioItem) -> Unit)? = null,
    val onSaveKey: ((List<OkUrl>) -> Unit)? = null,
) {

    suspend fun parseM3u8Url(
        okUrl: OkUrl,
        isGetThumbAndFileSize: Boolean = true,
    ): VideoItem? {
        return Companion.parseM3u8Url(
            okUrl,
            isGetThumbAndFileSize,
            onFoundNewUrl,
            onFoundAudioItem,
            onFoundAudioItemFromMaster,
            onSaveKey
        )
    }

    companion object {
        /**
         * Every callback is optional here, and each one is invoked only if it is non-null.
         */
        suspend fun parseM3u8Url(
            okUrl: OkUrl,
            isGetThumbAndFileSize: Boolean = true,
            onFoundNewUrl: ((OkUrl) -> Unit)? = null,
            onFoundAudioItem: (suspend (AudioItem, M3u8IndexVideoItem) -> Unit)? = null,
            onFoundAudioItemFromMaster: (suspend (AudioItem) -> Unit)? = null,
            onSaveKey: ((List<OkUrl>) -> Unit)? = null,
        ): VideoItem? {
            // When this cache file exists, its text replaces okUrl.respText and no request is
            // made.
            val cache = DownloadEngine.cacheDelOnStart.resolve(okUrl.url + ".m3u8")
            var okUrlLoad: OkUrl? = okUrl
            if (!cache.exists()) {
                // A request is made only when the supplied text lacks both the normal header and
                // the reversed marker; otherwise okUrlLoad stays as okUrl and its existing text is
                // parsed.
                if (okUrl.respText == null || (!okUrl.respText!!.contains("#EXTM3U") && !okUrl.respText!!.contains(
                        "TSILDNE-X-TXE#"
                    ))
                ) {
                    // This returns null or an OkUrl without respText when the fetch fails, which
                    // leads into the failure branch below.
                    okUrlLoad = HttpGetSuspend.getText(okUrl)
                }
            } else {
                okUrl.respText = cache.readText()
            }
            if (okUrlLoad == null || okUrlLoad.respText == null) {
                if (okUrlLoad != null) {
                    RR.e(okUrlLoad.respContentType.toString() + "[" + okUrlLoad.respContentLength + "]")
                    // For example, a response of type video/mp4 with length 20,000,000 is over
                    // 10,485,760 bytes, so it is reported as a new MP4 URL without headers, while
                    // a 5 MB one is not.
                    if (okUrlLoad.respContentType != null && okUrlLoad.respContentType!!.startsWith("video/mp4") && okUrlLoad.respContentLength > 10 * 1024 * 1024) { // mp4
                        RR.e("发现新地址:" + okUrlLoad.url)
                        val okUrlMp4 = OkUrl(okUrlLoad.url)
                        okUrlMp4.videoType = VideoType.Mp4
                        onFoundNewUrl?.invoke(okUrlMp4)
                    }
                }
                RR.e("M3U8获取[" + okUrl.respCode + "]:" + okUrl.url + "失败")
                return null
            }

            var body = okUrlLoad.respText!!

            // Some sources serve the playlist text reversed
            if (body.trim().startsWith("TSILDNE-X-TXE#")) {
                // Both markers must be present before the text is reversed, and the reversed text
                // is written back to okUrl so later users of okUrl see it in normal order.
                if (body.contains("U3MTXE#")) {
                    body = body.reversed()
                    okUrl.respText = body
                }
            }

            // A playlist without variant stream entries is treated as a media playlist.
            if (!body.contains("#EXT-X-STREAM-INF")) {
                val m3u = IndexParser.parse(body) ?: return null
                val item = M3u8IndexVideoItem.build(okUrl, m3u, isGetThumbAndFileSize, onFoundAudioItem)
                val list = mutableListOf<OkUrl>()
                // Each key URI is resolved against the playlist URL and sent with the playlist's
                // headers; a URI that can't be resolved or a key that can't be fetched is skipped.
                for (video in m3u.xKeyList) {
                    val keyUrl = M3u8ParseKit.getFullUrl(okUrl.url, video.uri) ?: continue
                    val okUrlKey = OkUrl(keyUrl, okUrl.headers)
                    val key = M3u8HttpKit.getM3u8Key(okUrlKey) ?: continue
                    list.add(okUrlKey)
                }
                // The callback runs once with all fetched keys, and never with an empty list.
                if (list.isNotEmpty()) {
                    onSaveKey?.invoke(list)
                }
                return item
            } else {
                val master = MasterParser.parse(body) ?: return null
                val item = MasterVideoItem(okUrl, master)
                item.childVideoList?.forEach {
                    onFoundNewUrl?.invoke(it.okUrl)
                }
                for ((groupKey, list) in item.audioMap) {
                    for (j in list) {
                        val it = AudioItem(j.okUrl)
                        it.m3u8 = j.m3u8
                        it.audioType = AudioType.AudioM3u8
                        // Each audio rendition takes its duration from the master item's download
                        // choice.
                        it.duration = item.getDownloadVideoItem().durationSecond
                        onFoundAudioItemFromMaster?.invoke(it)
                    }
                }
                return item
            }
        }
    }
}
