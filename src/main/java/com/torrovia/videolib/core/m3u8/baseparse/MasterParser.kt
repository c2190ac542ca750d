/*
 * Walks the master playlist once: each #EXT-X-STREAM-INF's attributes wait in pending until the
 * next uri line turns them into one XStreamInf, while #EXT-X-MEDIA lines become XMedia entries as
 * they come. Other tags are ignored, and any exception discards the whole result.
 */
package com.torrovia.videolib.core.m3u8.baseparse

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.model.Master
import com.torrovia.videolib.core.m3u8.model.XMedia
import com.torrovia.videolib.core.m3u8.model.XMediaType
import com.torrovia.videolib.core.m3u8.model.XStreamInf

/**
 * Master playlist parser: each #EXT-X-STREAM-INF with the uri line after it, and the AUDIO and SUBTITLES
 * #EXT-X-MEDIA renditions. Null when no variant stream is found.
 */
object MasterParser {

    fun parse(text: String): Master? {
        val lines = M3u8ParseKit.lines(text)
        // The header must be the first non-blank line; this parser has no lenient mode.
        if (lines.isEmpty() || !lines.first().startsWith("#EXTM3U")) return null
        val master = Master(text)
        try {
            var pending: Map<String, String>? = null
            for (line in lines) {
                when {
                    // A second STREAM-INF before any uri line replaces the pending attributes.
                    line.startsWith("#EXT-X-STREAM-INF:") ->
                        pending = M3u8ParseKit.parseAttributes(line.substring(18))

                    line.startsWith("#EXT-X-MEDIA:") ->
                        parseMedia(M3u8ParseKit.parseAttributes(line.substring(13)))?.let { master.xMediaList.add(it) }

                    line.startsWith("#") -> {}

                    else -> pending?.let { attrs ->
                        master.xStreamInfList.add(
                            XStreamInf(
                                uri = line,
                                bandWidth = attrs["BANDWIDTH"]?.toLongOrNull(),
                                avgBandWidth = attrs["AVERAGE-BANDWIDTH"]?.toLongOrNull(),
                                codecs = attrs["CODECS"],
                                resolution = attrs["RESOLUTION"]?.let { parseResolution(it) },
                                audio = attrs["AUDIO"],
                                subtitles = attrs["SUBTITLES"],
                            )
                        )
                        // Cleared so a later uri line does not reuse these attributes; uri lines
                        // with nothing pending are skipped.
                        pending = null
                    }
                }
            }
        } catch (e: Exception) {
            RR.e("master解析失败:${e.message}")
            return null
        }
        if (master.xStreamInfList.isEmpty()) return null
        return master
    }

    private fun parseMedia(attrs: Map<String, String>): XMedia? {
        // Only AUDIO and SUBTITLES renditions are kept; any other TYPE, or none, drops the line.
        val type = when (attrs["TYPE"]) {
            "AUDIO" -> XMediaType.AUDIO
            "SUBTITLES" -> XMediaType.SUBTITLES
            else -> return null
        }
        // The flags are true only for the exact text YES.
        return XMedia(
            xMediaType = type,
            groupId = attrs["GROUP-ID"] ?: "",
            name = attrs["NAME"],
            uri = attrs["URI"],
            language = attrs["LANGUAGE"],
            autoSelect = attrs["AUTOSELECT"] == "YES",
            default = attrs["DEFAULT"] == "YES",
            forced = attrs["FORCED"] == "YES",
        )
    }

    /** "1280x720" into (1280, 720). */
    private fun parseResolution(value: String): Pair<Int, Int>? {
        // Lower-casing accepts 1280X720; anything that does not split into exactly two integers,
        // such as 1280x720x3, gives null.
        val parts = value.lowercase().split('x')
        if (parts.size != 2) return null
        val w = parts[0].trim().toIntOrNull() ?: return null
        val h = parts[1].trim().toIntOrNull() ?: return null
        return w to h
    }
}
