/*
 * Runs ffprobe through FFprobeKit with JSON output. It flattens the first video stream and the
 * format section into a small JSONObject, and ffprobeJson is shared with AudioInfoKit. Every
 * failure path ends in null: a non-success return code, output that does not parse, or no video
 * stream.
 */
package com.torrovia.videolib.media_kit.media_info

import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import org.json.JSONObject

object VideoInfoKit {

    /**
     * 用ffprobe读取视频文件信息，键为 height, width, frame_rate, codec, bit_rate, format, duration_sec；
     * 读取失败或没有视频流时返回null
     */
    fun getVideoInfoJson(path: String): JSONObject? {
        // Only these format and stream fields are requested, which keeps the output small.
        val json = ffprobeJson(path, "duration,bit_rate,format_name", "codec_type,codec_name,width,height,r_frame_rate,bit_rate")
            ?: return null
        val streams = json.optJSONArray("streams") ?: return null
        // Only the first stream whose codec_type is video is used.
        val video = (0 until streams.length()).map { streams.getJSONObject(it) }
            .firstOrNull { it.optString("codec_type") == "video" } ?: return null
        val format = json.optJSONObject("format")
        val result = JSONObject()
        result.put("width", video.optLong("width"))
        result.put("height", video.optLong("height"))
        result.put("frame_rate", frameRate(video.optString("r_frame_rate")))
        result.put("codec", video.optString("codec_name"))
        // The container's bit_rate is preferred; an empty value falls back to the stream's own
        // rate.
        result.put("bit_rate", format?.optString("bit_rate")?.takeIf { it.isNotEmpty() } ?: video.optString("bit_rate"))
        result.put("format", format?.optString("format_name") ?: "")
        result.put("duration_sec", format?.optString("duration") ?: "")
        return result
    }

    /** "30000/1001" -> "29.97" */
    private fun frameRate(rate: String): String {
        val parts = rate.split('/')
        // Any part that is not a number returns the input unchanged; for example, N/A stays N/A,
        // and 0/0 is returned as is by the zero check.
        val num = parts.getOrNull(0)?.toDoubleOrNull() ?: return rate
        val den = parts.getOrNull(1)?.toDoubleOrNull() ?: return rate
        if (den == 0.0) return rate
        // Locale.ROOT keeps the decimal separator a dot. Trailing zeros and then the dot are
        // stripped, so 25/1 gives 25 and 24000/1001 gives 23.98.
        return String.format(java.util.Locale.ROOT, "%.2f", num / den).trimEnd('0').trimEnd('.')
    }
}

/**
 * ffprobe 的 json 输出(format 和 stream 的字段)；执行失败或输出不是 json 时返回null
 */
internal fun ffprobeJson(pathOrUrl: String, formatEntries: String, streamEntries: String): JSONObject? {
    // -v error suppresses informational logging so the captured output holds just the JSON; -of
    // json selects that writer.
    val args = arrayOf(
        "-v", "error",
        "-show_entries", "format=$formatEntries",
        "-show_entries", "stream=$streamEntries",
        "-of", "json",
        "-i", pathOrUrl
    )
    val session = FFprobeKit.executeWithArguments(args)
    if (!ReturnCode.isSuccess(session.returnCode)) {
        RR.e("ffprobe获取失败:$pathOrUrl")
        return null
    }
    return try {
        // A null output also yields null; malformed output is logged and yields null.
        JSONObject(session.output ?: return null)
    } catch (e: Exception) {
        RR.e("ffprobe输出错误:${session.output}")
        null
    }
}
