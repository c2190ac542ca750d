/*
 * Pulls video streams out of a watch page by reading its HTML until a line starting with "var
 * flashvars_" appears, then parsing the JSON assigned on that line. tryFoundUrl drives the work:
 * it retries the line fetch, hands the line to parsePh, reports each resulting variant through the
 * callback as M3U8, and returns the combined item. parsePh fetches every HLS playlist the JSON
 * lists concurrently and merges their first variants into one synthesized master playlist.
 * parsePhV2 instead fetches an MP4 list and probes each file's response before wrapping it.
 */
package com.torrovia.videolib.core.special

import com.google.gson.JsonParser
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit
import com.torrovia.videolib.core.m3u8.baseparse.MasterParser
import com.torrovia.videolib.core.m3u8.model.Master
import com.torrovia.videolib.core.m3u8.model.XStreamInf
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.mp4.Mp4Info
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.mp4.Mp4WrapVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.withMain
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

class PhUrlSniffer : UrlSniffer {

    override fun canExe(pageUrl: String): Boolean {
        // This is a plain substring test, so the host is not checked beyond a ".com" immediately
        // before the path.
        return pageUrl.contains(".com/view_video.php?viewkey=")
    }

    override suspend fun tryFoundUrl(
        pageUrl: String,
        onFoundNewUrl: ((OkUrl)->Unit)
    ): VideoItem? {
        var url = pageUrl
        RR.i("开始快速读取解析:$url")
        var line:String? = null
        // Up to four attempts (i = 0..3), with a one-second pause after each miss.
        for (i in 0..3) {
            line = HttpGetSuspend.findLineStrUntil(OkUrl(url, null)){
                it.trim().startsWith("var flashvars_")
            }
            if (line != null) {
                break
            } else {
                delay(1000)
                RR.i("读取解析再试${i}:$url")
            }
        }

        // When every attempt misses, the caller gets null and the callback is never invoked.
        if (line == null) {
            RR.i("快速读取解析失败:$url")
            return null
        }
        RR.i("快速读取解析成功:$line")

        val list = parsePh(url, line)
        // The callback fires once per merged variant, before the item is returned, and each URI
        // was already made absolute in parsePh.
        list?.run {
            for (it in master.xStreamInfList) {
                val url = OkUrl(it.uri)
                url.videoType = VideoType.M3u8
                onFoundNewUrl(url)
            }
        }

        return list
    }

    private suspend fun parsePh(fromUrl: String, jsonStrLine: String): MasterVideoItem? {
        // Each line that starts with the marker is tried in order, and the first one that yields
        // at least one variant wins.
        for (it in jsonStrLine.lineSequence()) {
            val line = it.trim()
            if (!line.startsWith("var flashvars_")) {
                continue
            }
            // limit = 2 keeps any '=' inside the JSON, e.g. "var flashvars_1 = {...};" splits into
            // "var flashvars_1 " and " {...};".
            val jsonStr = line.split("=", limit = 2)
            if (jsonStr.size <= 1) {
                continue
            }
            // Drops the final character, assumed to be the semicolon, e.g. "{\"a\":1};" becomes
            // "{\"a\":1}". The right-hand side must therefore be non-empty.
            val jsonLine = jsonStr[1].trim().run { substring(0, length - 1) }
            val jsonObj = JsonParser.parseString(jsonLine).asJsonObject
            val xstreamInfList = ArrayList<XStreamInf>()
            var imgUrl = jsonObj.get("image_url")?.asString
            var tmpText = "#EXTM3U\n"
            for (entry in jsonObj.entrySet()) {
                // coroutineScope suspends until every fetch launched inside it finishes, so
                // xstreamInfList and tmpText are complete before they are read below. Variants may
                // be added in completion order rather than array order.
                coroutineScope {
                    if (entry.key == "mediaDefinitions") {
                        for (media in entry.value.asJsonArray) {
                            val mediaObj = media.asJsonObject
                            // Only entries whose format is "hls" are fetched; entries in other
                            // formats are ignored by this method.
                            if (mediaObj.get("format").asString == "hls") {
                                val m3u8Url = mediaObj.get("videoUrl").asString
                                launch {
                                    val str = HttpGetSuspend.getText(OkUrl(m3u8Url, null))?.respText
                                    if (str != null) {
                                        val tmpMaster = MasterParser.parse(str)
                                        // Only the first variant of each fetched playlist is kept,
                                        // and its URI is resolved against that playlist's URL and
                                        // written back.
                                        tmpMaster?.xStreamInfList?.firstOrNull()?.run {
                                            M3u8ParseKit.getFullUrl(m3u8Url, uri)?.let {
                                                uri = it
                                                str.lines().find {
                                                    it.startsWith("#EXT-X-STREAM-INF")
                                                }?.let {
                                                    xstreamInfList.add(this)
                                                    tmpText = "$tmpText$it\n$uri\n"
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (xstreamInfList.isNotEmpty()) {
                // The master is built from the synthesized text, then its variant list is replaced
                // by the objects with resolved URIs.
                val master = Master(tmpText)
                master.xStreamInfList = xstreamInfList
                try {
                    val videoItem = MasterVideoItem(OkUrl(fromUrl), master)
                    videoItem.imgUrl = imgUrl
                    return videoItem
                } catch (ex: Exception) {
                    // If building the item throws, the next marker line is tried.
                    continue
                }
            }
        }
        return null
    }

    /**
     * Reads "video_duration" and "image_url", both required here, then fetches the JSON array
     * behind the first "mp4" media entry that returns text and probes every file it lists.
     */
    private suspend fun parsePhV2(fromUrl: String, jsonStrLine: String): Mp4WrapVideoItem? {
        for (it in jsonStrLine.lineSequence()) {
            val line = it.trim()
            if (!line.startsWith("var flashvars_")) {
                continue
            }
            val jsonStr = line.split("=", limit = 2)
            if (jsonStr.size <= 1) {
                continue
            }
            val jsonLine = jsonStr[1].trim().run { substring(0, length - 1) }
            val jsonObj = JsonParser.parseString(jsonLine).asJsonObject
            val duration = jsonObj.get("video_duration").asLong
            val imgUrl = jsonObj.get("image_url").asString
            for (entry in jsonObj.entrySet()) {
                if (entry.key == "mediaDefinitions") {
                    for (media in entry.value.asJsonArray) {
                        val mediaObj = media.asJsonObject
                        if (mediaObj.get("format").asString == "mp4") {
                            val mp4ListUrl = OkUrl(mediaObj.get("videoUrl").asString)
                            // A failed list fetch moves on to the next media definition.
                            val jsonResp = HttpGetSuspend.getText(mp4ListUrl)?.respText ?: continue
                            val jsonArray = JSONArray(jsonResp)
                            val ret = Mp4WrapVideoItem(mp4ListUrl)
                            ret.imgUrl = imgUrl
                            coroutineScope {
                                for (index in 0 until jsonArray.length()) {
                                    val jsonObj = jsonArray.getJSONObject(index)
                                    val mp4Url = jsonObj.getString("videoUrl")
                                    // optInt yields 0 when "quality" is absent.
                                    val quality = jsonObj.optInt("quality")
                                    launch {
                                        val httpUrl = OkUrl(mp4Url)
                                        val resp = HttpGetSuspend.getHttpResponseInfo(httpUrl, true)
                                            ?: return@launch
                                        // Only 2xx responses become child items, with their size
                                        // taken from realContentLength.
                                        if (resp.code >= 200 && resp.code < 300) {
                                            val mp4Info =
                                                Mp4Info(
                                                    duration,
                                                    quality,
                                                    resp.realContentLength(),
                                                    mp4Url,
                                                    null,
                                                    false,
                                                    true,
                                                    true,
                                                    true
                                                )
                                            RR.i(mp4Info)
                                            val childVideoItem = Mp4VideoItem(httpUrl, mp4Info)
                                            childVideoItem.imgUrl = imgUrl
                                            // Children are added through withMain, while the
                                            // probes themselves run in the launched coroutines.
                                            withMain {
                                                ret.addVideoItem(childVideoItem)
                                            }
                                        }
                                    }
                                }
                            }
                            // Returns after the first MP4 list that was fetched, without looking
                            // at later entries. The result is null when no probe succeeded.
                            return if (ret.childVideoList.isNullOrEmpty()) null else ret
                        }
                    }
                }
            }
        }
        return null
    }
}
