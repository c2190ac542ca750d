/*
 * Model classes that IndexParser fills: M3u8 holds a media playlist's segments, keys and init
 * sections, and ExtInf and XMap turn their byte ranges into inclusive HTTP range bounds.
 */
package com.torrovia.videolib.core.m3u8.model

import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit

/**
 * A media (index) playlist. text is the playlist as received; the lists are what IndexParser read from it.
 */
class M3u8(val text: String) {
    /**
     * Segments in playlist order; IndexParser sets each entry's index to its position here.
     */
    val extInfList = mutableListOf<ExtInf>()

    /** The distinct EXT-X-KEY lines that name a key file (METHOD=NONE has none). */
    val xKeyList = mutableListOf<XKey>()

    /**
     * Every #EXT-X-MAP in order, with duplicates kept.
     */
    val xMapList = mutableListOf<XMap>()

    /**
     * From #EXT-X-TARGETDURATION; null when absent or not an integer.
     */
    var targetDuration: Int? = null
    /**
     * Set only when an #EXT-X-ENDLIST line is present.
     */
    var isEndList = false

    /** Sum of the #EXTINF durations. */
    val durationSec: Float get() = extInfList.fold(0f) { sum, it -> sum + it.durationSec }

    /** The file extension of the segments ("ts", "m4s", "aac", "vtt"...), taken from the first segment, else "ts". */
    val extensionName: String
        get() = extInfList.firstOrNull()?.let { M3u8ParseKit.getExtension(it.uri) } ?: "ts"
}

/** One #EXTINF segment; index counts the segments from 0 in playlist order. */
class ExtInf(
    val index: Int,
    val durationSec: Float,
    val title: String?,
    val uri: String,
    val xKey: XKey?,
    val byteLength: Long? = null,
    val byteOffset: Long? = null,
) {
    /**
     * Null when the uri is blank or cannot be resolved against base.
     */
    fun getFullUrl(base: String): String? = M3u8ParseKit.getFullUrl(base, uri)

    /** First byte of EXT-X-BYTERANGE, or 0 for the whole file. */
    fun httpStartRange(): Long = if (byteLength != null && byteOffset != null) byteOffset else 0L

    /** Last byte (inclusive) of EXT-X-BYTERANGE, or -1 for the whole file. */
    fun httpEndRange(): Long = if (byteLength != null && byteOffset != null) byteOffset + byteLength - 1 else -1L
}

/** #EXT-X-KEY: METHOD (AES-128, SAMPLE-AES...), URI as written in the playlist, IV as "0x..." when given. */
data class XKey(
    val method: String,
    val uri: String,
    val iv: String?,
    val keyFormat: String?,
)

/** #EXT-X-MAP: the init section, with its optional BYTERANGE. */
data class XMap(
    val uri: String,
    val byteLength: Long? = null,
    val byteOffset: Long? = null,
) {
    fun httpStartRange(): Long = byteOffset ?: 0L

    /**
     * Example: length 500 with offset 1000 gives 1000..1499, and length 500 without offset gives
     * 0..499; with no length the end is -1.
     */
    fun httpEndRange(): Long = if (byteLength != null) (byteOffset ?: 0L) + byteLength - 1 else -1L
}
