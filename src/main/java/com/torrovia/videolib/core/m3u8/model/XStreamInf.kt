/*
 * One variant stream entry of a master playlist, from EXT-X-STREAM-INF.
 */
package com.torrovia.videolib.core.m3u8.model

data class XStreamInf(
    var uri:String,
    val bandWidth: Long?,
    val avgBandWidth: Long? = null,
    val codecs:String?,
    val resolution:Pair<Int, Int>?,
    val audio:String?,
    val subtitles:String?
    )
