package com.torrovia.videolib.media_kit.media_info

import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import org.json.JSONObject

/** 音频信息 */
data class AudioInfo(val fileSize: Long, val duration: Number, val formatName: String)

object AudioInfoKit {

    /**
     * 用ffprobe读取本地文件或网络地址的音频信息；没有音频流或读不到时长时返回null
     */
    fun getAudioInfo(pathOrUrl: String): AudioInfo? {
        val args = arrayOf(
            "-v", "error",
            "-show_entries", "format=duration,size,format_name",
            "-show_entries", "stream=codec_type",
            "-of", "json",
            "-i", pathOrUrl
        )
        val session = FFprobeKit.executeWithArguments(args)
        if (!ReturnCode.isSuccess(session.returnCode)) {
            RR.e("AudioInfoKit获取失败:$pathOrUrl")
            return null
        }
        val json = try {
            JSONObject(session.output ?: return null)
        } catch (e: Exception) {
            RR.e("AudioInfoKit输出错误:${session.output}")
            return null
        }
        val streams = json.optJSONArray("streams")
        val hasAudio = (0 until (streams?.length() ?: 0)).any {
            streams?.optJSONObject(it)?.optString("codec_type") == "audio"
        }
        if (!hasAudio) return null
        val format = json.optJSONObject("format") ?: return null
        val duration = format.optDouble("duration", 0.0)
        if (duration.isNaN() || duration <= 0) return null
        return AudioInfo(format.optLong("size"), duration, format.optString("format_name"))
    }
}
