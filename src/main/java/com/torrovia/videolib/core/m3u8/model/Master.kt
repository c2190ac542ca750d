/*
 * Plain holder that MasterParser fills; both lists start empty and stay mutable.
 */
package com.torrovia.videolib.core.m3u8.model

/** A master playlist: its variant streams and its audio/subtitle renditions. */
class Master(val masterText: String) {
    var xStreamInfList: MutableList<XStreamInf> = mutableListOf()
    var xMediaList: MutableList<XMedia> = mutableListOf()
}
