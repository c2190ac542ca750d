/*
 * Wraps one AUDIO rendition from a master playlist; its media playlist is attached later through
 * the mutable m3u8 field.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.core.m3u8.model.XMedia
import com.torrovia.videolib.core.videoitem.SubAudioItem
import com.torrovia.videolib.httpkit.OkUrl

/** master中的一条音轨(#EXT-X-MEDIA TYPE=AUDIO)，m3u8为其媒体列表，未获取时为null */
class M3u8AudioItem(name: String, var okUrl: OkUrl, xMedia: XMedia) : SubAudioItem(name) {
    val media: XMedia = xMedia
    var m3u8: M3u8? = null
}
