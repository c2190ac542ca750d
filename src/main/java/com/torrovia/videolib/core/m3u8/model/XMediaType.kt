/*
 * Kinds of EXT-X-MEDIA rendition that XMedia can describe.
 */
package com.torrovia.videolib.core.m3u8.model

enum class XMediaType{
    AUDIO,
    SUBTITLES
}
