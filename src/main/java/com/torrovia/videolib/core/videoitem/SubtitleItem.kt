/*
 * Each instance gets its own random uuid at construction.
 */
package com.torrovia.videolib.core.videoitem

import java.util.UUID

/**
 * 视频的一条可选字幕
 */
abstract class SubtitleItem(val name: String) {
    val uuid: String = UUID.randomUUID().toString()
}
