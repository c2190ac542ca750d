/*
 * Reads an audio file's size, duration and container name from ffprobe's JSON, rejecting media
 * without an audio stream or without a positive duration.
 */
package com.torrovia.videolib.media_kit.media_info

import org.json.JSONObject

/** 音频信息 */
data class AudioInfo(val fileSize: Long, val duration: Number, val formatName: String)

object AudioInfoKit {

    /**
     * 用ffprobe读取本地文件或网络地址的音频信息；没有音频流或读不到时长时返回null
     */
    fun getAudioInfo(pathOrUrl: String): AudioInfo? {
        val json = ffprobeJson(pathOrUrl, "duration,size,format_name", "codec_type") ?: return null
        val streams = json.optJSONArray("streams")
        // Any stream whose codec_type is audio qualifies, so a video file with a sound track also
        // passes.
        val hasAudio = (0 until (streams?.length() ?: 0)).any {
            streams?.optJSONObject(it)?.optString("codec_type") == "audio"
        }
        if (!hasAudio) return null
        val format = json.optJSONObject("format") ?: return null
        val duration = format.optDouble("duration", 0.0)
        // A missing duration reads as 0.0 and is rejected.
        if (duration.isNaN() || duration <= 0) return null
        return AudioInfo(format.optLong("size"), duration, format.optString("format_name"))
    }
}
