/*
 * Holds one found audio resource whose size, duration and parsed playlist are Compose state, so
 * observing UI updates when they change. For m3u8 audio, sureM3u8Exist fetches and parses the
 * playlist, which AudioDownloader needs before it can download. saveToLocal writes the fields as
 * JSON, plus the raw playlist text for m3u8 audio, while holding the item's mutex. toAudioItem
 * rebuilds an item from such a directory and reparses the stored playlist.
 */
package com.torrovia.videolib.core.audio

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.baseparse.IndexParserV2
import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.core.videoitem.FoundItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain

import java.io.File

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

// 音频资源条目：一个待下载的音频单元，可保存到本地目录并从中恢复
class AudioItem(okUrl: OkUrl) : FoundItem(okUrl) {

    var htmlTitle: String? = null

    var audioType: AudioType = AudioType.Mp3

    var fileSize: Long by mutableLongStateOf(0)

    //音频时长(m3u8类型取自m3u8.durationSec)
    var duration: Long by mutableLongStateOf(0L)

    //audio_type为m3u8时，记录解析后的m3u8
    var m3u8: M3u8? by mutableStateOf(null)

    /**
     * Makes overlapping saveToLocal calls on the same item run one after another.
     */
    var mutex : Mutex = Mutex()

    override var okUrl: OkUrl = okUrl

    /**
     * Falls back to the URL when no page title is known.
     */
    val name: String get() = htmlTitle ?: okUrl.url

    //m3u8还没有时，下载并解析okUrl对应的m3u8，在主线程写入时长和m3u8
    suspend fun sureM3u8Exist(){
        // Skips the request when a playlist is already set. A failed fetch or parse leaves m3u8
        // null, so a later call tries again.
        if (m3u8 != null) return
        HttpGetSuspend.getText(okUrl)?.respText?.let {
            val m3u8 = IndexParserV2.parse(it)
            // Duration and playlist are set together on the main thread, and only when parsing
            // returned a playlist.
            withMain {
                m3u8?.let {
                    duration = it.durationSec.toLong()
                    this@AudioItem.m3u8 = it
                }
            }
        }
    }

    /** 写一份 audio_item.json 到音频目录；对于 audio_type 为 m3u8 的，原始 m3u8 文本另存为 ori_index_a.m3u8 */
    suspend fun saveToLocal(dir: File, time: Long) {
        mutex.withLock {
            // Failures are only logged, so the caller cannot tell that a save failed.
            try {
                FileKit.mkdirsIfNotExist(dir)
                val jsonObj = JSONObject()
                jsonObj.put("url", okUrl.url)
                // A missing title is stored as the URL, so a reloaded item gets the URL as its
                // htmlTitle.
                jsonObj.put("title", htmlTitle ?: okUrl.url)
                jsonObj.put("audio_type", audioType.toName())
                jsonObj.put("file_size", fileSize)
                jsonObj.put("duration", duration)
                jsonObj.put("time", time)
                okUrl.headers?.let {
                    val headersObj = JSONObject()
                    for (entry in it) {
                        headersObj.put(entry.key, entry.value)
                    }
                    jsonObj.put("headers", headersObj)
                }
                // The playlist file is written before the JSON, so a directory that has the JSON
                // already holds any playlist text that was available.
                if (audioType == AudioType.AudioM3u8) {
                    m3u8?.let {
                        File(dir, "ori_index_a.m3u8").writeText(it.text)
                    }
                }
                dir.resolve(AUDIO_ITEM_JSON_FILENAME).writeText(jsonObj.toString())
            } catch (e: Exception) {
                RR.e("saveToLocal异常:$dir")
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val AUDIO_ITEM_JSON_FILENAME = "audio_item.json"

        fun toAudioItem(dir: File): AudioItem? {
            val jsonFile = dir.resolve(AUDIO_ITEM_JSON_FILENAME)
            // Returns null only when the JSON file is missing. Malformed JSON, or a missing url or
            // audio_type, throws to the caller.
            if (!jsonFile.exists()) return null
            val jsonObj = JSONObject(jsonFile.readText())
            val url = jsonObj.getString("url")
            // optString gives an empty string, not null, when the key is absent.
            val htmlTitle = jsonObj.optString("title")
            // An unrecognised type name falls back to Mp3.
            val audioType = AudioType.fromName(jsonObj.getString("audio_type")) ?: AudioType.Mp3
            val fileSize = jsonObj.optLong("file_size")
            val duration = jsonObj.optLong("duration")
            jsonObj.optLong("time")
            val headersObj = jsonObj.optJSONObject("headers")
            // Stays null when no headers object was saved, matching saveToLocal, which omits the
            // key when headers are null.
            var headers : MutableMap<String, String>? = null
            headersObj?.let { obj ->
                headers = mutableMapOf()
                obj.keys().forEach {
                    headers!![it] = obj.getString(it)
                }
            }
            val okUrl = OkUrl(url).apply { this.headers  = headers }
            return AudioItem(okUrl).apply {
                this.htmlTitle = htmlTitle
                this.audioType = audioType
                this.fileSize = fileSize
                this.duration = duration
                // If the saved playlist file is missing, m3u8 stays null, and sureM3u8Exist must
                // fetch it before an m3u8 download can succeed.
                this.m3u8 = if (audioType == AudioType.AudioM3u8) {
                    val m3u8File = dir.resolve("ori_index_a.m3u8")
                    if (m3u8File.exists()) IndexParserV2.parse(m3u8File.readText()) else null
                } else null
            }
        }
    }
}
