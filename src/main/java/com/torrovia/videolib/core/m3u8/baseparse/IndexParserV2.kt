/*
 * Delegates to IndexParser with the header check off, so every other rule and result is the same.
 */
package com.torrovia.videolib.core.m3u8.baseparse

import com.torrovia.videolib.core.m3u8.model.M3u8

/**
 * The lenient media playlist parser (audio tracks): the same rules as IndexParser, but the #EXTM3U line
 * may be missing or come after other lines.
 */
object IndexParserV2 {
    fun parse(text: String): M3u8? = IndexParser.parse(text, false)
}
