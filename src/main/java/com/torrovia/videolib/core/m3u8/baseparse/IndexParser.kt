/*
 * Walks the playlist once: tag lines set pending state, and each uri line that follows an #EXTINF
 * becomes one ExtInf with the pending duration, title and byte range plus the current key. The key
 * persists until another #EXT-X-KEY replaces or clears it, while the other pending values last for
 * one segment only. Byte-range offsets chain per uri through nextOffset and lastRangeUri, and
 * maps, target duration and end-list go onto the M3u8 as they come.
 */
package com.torrovia.videolib.core.m3u8.baseparse

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.model.ExtInf
import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.core.m3u8.model.XKey
import com.torrovia.videolib.core.m3u8.model.XMap

/**
 * Media playlist parser. Null when the text does not start with #EXTM3U or holds no segment.
 */
object IndexParser {

    /**
     * Public entry point, where the first non-blank line must begin with #EXTM3U.
     */
    fun parse(text: String): M3u8? = parse(text, true)

    /** requireHeader false accepts a playlist whose #EXTM3U line is missing or not first. */
    internal fun parse(text: String, requireHeader: Boolean): M3u8? {
        val lines = M3u8ParseKit.lines(text)
        if (lines.isEmpty()) return null
        if (requireHeader && lines.first() != "#EXTM3U" && !lines.first().startsWith("#EXTM3U")) return null
        // Any #EXT-X-STREAM-INF line marks a master playlist, so null is returned before any
        // segment is read.
        if (lines.any { it.startsWith("#EXT-X-STREAM-INF") }) return null

        val m3u8 = M3u8(text)
        var key: XKey? = null
        var duration: Float? = null
        var title: String? = null
        var byteRange: Pair<Long, Long?>? = null
        // A BYTERANGE without offset goes on from the end of the previous sub-range of the same file.
        var nextOffset = 0L
        var lastRangeUri: String? = null
        try {
            for (line in lines) {
                when {
                    line.startsWith("#EXTINF:") -> {
                        val v = line.substring(8)
                        // A duration that does not parse still counts, as 0f, so the next uri is
                        // kept; "#EXTINF:9.5,Intro" gives 9.5 and title Intro, and "#EXTINF:9.5"
                        // gives a null title.
                        duration = v.substringBefore(',').trim().toFloatOrNull() ?: 0f
                        title = v.substringAfter(',', "").trim().ifEmpty { null }
                    }

                    line.startsWith("#EXT-X-BYTERANGE:") ->
                        byteRange = M3u8ParseKit.parseByteRange(line.substring(17))

                    line.startsWith("#EXT-X-KEY:") -> {
                        val attrs = M3u8ParseKit.parseAttributes(line.substring(11))
                        val method = attrs["METHOD"] ?: "NONE"
                        val uri = attrs["URI"]
                        // METHOD=NONE, or a key without URI, clears the key so later segments
                        // carry none; a real key stays on every following segment.
                        key = if (method == "NONE" || uri == null) null
                        else XKey(method, uri, attrs["IV"], attrs["KEYFORMAT"])
                        key?.let { k -> if (m3u8.xKeyList.none { it.uri == k.uri }) m3u8.xKeyList.add(k) }
                    }

                    line.startsWith("#EXT-X-MAP:") -> {
                        val attrs = M3u8ParseKit.parseAttributes(line.substring(11))
                        attrs["URI"]?.let { uri ->
                            val range = attrs["BYTERANGE"]?.let { M3u8ParseKit.parseByteRange(it) }
                            m3u8.xMapList.add(XMap(uri, range?.first, range?.let { it.second ?: 0L }))
                        }
                    }

                    line.startsWith("#EXT-X-TARGETDURATION:") ->
                        m3u8.targetDuration = line.substring(22).trim().toIntOrNull()

                    line == "#EXT-X-ENDLIST" -> m3u8.isEndList = true

                    line.startsWith("#") -> {}

                    else -> {
                        // A uri line: a segment when an #EXTINF came before it.
                        val d = duration ?: continue
                        var length: Long? = null
                        var offset: Long? = null
                        byteRange?.let { (l, o) ->
                            length = l
                            // Worked example: BYTERANGE:500@0 then BYTERANGE:300 on the same uri
                            // give offsets 0 and 500 and leave nextOffset at 800; if the uri
                            // differs, a range without offset starts at 0.
                            offset = o ?: if (lastRangeUri == line) nextOffset else 0L
                            nextOffset = offset!! + l
                            lastRangeUri = line
                        }
                        m3u8.extInfList.add(
                            ExtInf(m3u8.extInfList.size, d, title, line, key, length, offset)
                        )
                        // Per-segment state is cleared so it cannot attach to a later uri line.
                        duration = null
                        title = null
                        byteRange = null
                    }
                }
            }
        } catch (e: Exception) {
            RR.e("m3u8解析失败:${e.message}")
            // Any exception while reading discards everything parsed so far.
            return null
        }
        if (m3u8.extInfList.isEmpty()) return null
        return m3u8
    }
}
