/*
 * Each instance gets its own random uuid at construction.
 */
package com.torrovia.videolib.core.videoitem

import java.util.UUID

/**
 * 视频的一条可选音轨(m3u8的EXT-X-MEDIA或mpd的音频表示)
 */
abstract class SubAudioItem(val name: String) {
    val uuid: String = UUID.randomUUID().toString()
}
