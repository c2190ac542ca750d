/*
 * Holds the metadata of one MP4 stream and converts it to and from JSON, with jsonToMp4Info
 * reading the same keys that mp4InfoToJSONObject writes. Headers never go into the JSON, so
 * callers must pass them again when parsing. The thumbnail path and loading flag are Compose
 * state, so UI that reads them recomposes when a thumbnail arrives.
 */
package com.torrovia.videolib.core.mp4

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.torrovia.videolib.RR

import org.json.JSONObject

/**
 * Mp4 属性
 * @param durationSecond 时长（秒）
 * @param quality 画质（清晰度）
 * @param fileSize 文件大小（单位：byte）
 * @param url 网络连接地址
 * @param headers 连接参数
 * */
data class Mp4Info(val durationSecond: Long,
                   val quality: Int, var fileSize: Long,
                   val url: String,
                   val headers: Map<String, String>?,
                   var isSmallMp4: Boolean = false,
                   var isSuccess: Boolean = false,
                   var hasVideo: Boolean = false,
                   var hasAudio: Boolean = false
) {
    /**
     * Neither the constructor nor the JSON sets this, so it stays 0.0 until assigned.
     */
    var durationSecondDouble = 0.0 //时长（秒 double 类型）
    /**
     * These are declared in the body, so they are left out of the data class's equals, hashCode
     * and copy.
     */
    var thumbPath by mutableStateOf<String?>(null)
    var isLoadingThumb by mutableStateOf(false)

    companion object {
        // Failure placeholder with zero duration, quality and size, an empty url, no headers and
        // all flags false.
        fun buildFailMp4Info(): Mp4Info = Mp4Info(0, 0, 0, "", null)

        /**
         * 将 json 字符串转化为 Mp4Info对象
         * @param jsonText json 字符串
         * @param headers header 信息，由外面传入
         * */
        fun jsonToMp4Info(jsonText: String, headers: Map<String, String>?): Mp4Info? {
            // Text that cannot be parsed yields null instead of an exception.
            val json = try {
                JSONObject(jsonText)
            } catch (e: Exception) {
                e.printStackTrace()
                RR.e("JSONObject 转换错误")
                null
            } ?: return null

            // These four keys are required: getLong, getInt and getString throw if a key is
            // missing or has the wrong type, and nothing here catches that, while the four flags
            // default to false.
            val duration = json.getLong("duration")
            val quality = json.getInt("quality")
            val fileSize = json.getLong("size")
            val url = json.getString("url")
            val isSmallMp4 = json.optBoolean("isSmallMp4", false)
            val videoSuccess = json.optBoolean("isSuccess", false)
            val hasVideo = json.optBoolean("hasVideo", false)
            val hasAudio = json.optBoolean("hasAudio", false)
            return Mp4Info(duration, quality, fileSize, url, headers, isSmallMp4, videoSuccess, hasVideo, hasAudio)
        }
    }

    /**将 Mp4Info 信息转化为 json 对象*/
    fun mp4InfoToJSONObject(): JSONObject {
        val json = JSONObject()
        val duration: Long = durationSecond
        json.put("duration", duration)
        json.put("quality", quality)
        val size:Long = fileSize
        json.put("size", size)
        json.put("url", url)
        json.put("isSmallMp4", isSmallMp4)
        json.put("isSuccess", isSuccess)
        json.put("hasVideo", hasVideo)
        json.put("hasAudio", hasAudio)

        return json
    }
}
