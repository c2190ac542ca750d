/*
 * Text helpers the playlist parsers share: splitting into lines, reading attribute lists and byte
 * ranges, resolving uris and taking file extensions.
 */
package com.torrovia.videolib.core.m3u8.baseparse

import java.net.URL

object M3u8ParseKit {

    /** uri resolved against the playlist url; an absolute uri is kept. Null when it can't be resolved. */
    fun getFullUrl(baseUrl: String, uri: String?): String? {
        val u = uri?.trim()
        if (u.isNullOrEmpty()) return null
        return try {
            // java.net.URL resolution: a relative uri replaces the base's last path segment, and
            // one starting with / replaces the whole path; a malformed base throws and becomes
            // null.
            URL(URL(baseUrl), u).toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * An attribute list (`KEY=VALUE,KEY="VALUE"`) into a map; quotes are removed and commas inside them kept.
     */
    fun parseAttributes(list: String): Map<String, String> {
        val map = linkedMapOf<String, String>()
        var i = 0
        val n = list.length
        while (i < n) {
            // Skips the separators before each key, which is also where the comma left after an
            // unquoted value is consumed.
            while (i < n && (list[i] == ',' || list[i] == ' ')) i++
            val eq = list.indexOf('=', i)
            if (eq < 0) break
            val key = list.substring(i, eq).trim()
            i = eq + 1
            val value: String
            if (i < n && list[i] == '"') {
                // Example: URI="k,1.key",IV=0x1 gives URI k,1.key and IV 0x1; an unclosed quote
                // takes the rest of the text.
                val end = list.indexOf('"', i + 1).let { if (it < 0) n else it }
                value = list.substring(i + 1, end)
                i = end + 1
            } else {
                val end = list.indexOf(',', i).let { if (it < 0) n else it }
                value = list.substring(i, end).trim()
                i = end
            }
            // Empty keys are dropped, and a repeated key keeps its last value.
            if (key.isNotEmpty()) map[key] = value
        }
        return map
    }

    /** The text after "#TAG:", or null when the line is not that tag. */
    fun tagValue(line: String, tag: String): String? =
        if (line.startsWith("$tag:")) line.substring(tag.length + 1) else null

    /** "n[@o]" of a BYTERANGE into (length, offset or null). */
    fun parseByteRange(value: String): Pair<Long, Long?>? {
        val parts = value.trim().split('@')
        // "1000@200" gives (1000, 200) and "1000" gives (1000, null); a bad length gives null,
        // while a bad offset only drops the offset.
        val length = parts[0].trim().toLongOrNull() ?: return null
        val offset = parts.getOrNull(1)?.trim()?.toLongOrNull()
        return length to offset
    }

    /** Lines without the BOM and the line ends, blank ones dropped. */
    fun lines(text: String): List<String> =
        text.removePrefix("\uFEFF").lines().map { it.trim() }.filter { it.isNotEmpty() }

    /** Extension of the last path segment of uri, lower case, or null when it has none. */
    fun getExtension(uri: String): String? {
        val path = uri.substringBefore('?').substringBefore('#')
        val name = path.substringAfterLast('/')
        if (!name.contains('.')) return null
        val ext = name.substringAfterLast('.').lowercase()
        // "seg/001.TS?x=1" gives ts; a suffix longer than five characters or with other characters
        // gives null.
        return if (ext.length in 1..5 && ext.all { it.isLetterOrDigit() }) ext else null
    }
}
