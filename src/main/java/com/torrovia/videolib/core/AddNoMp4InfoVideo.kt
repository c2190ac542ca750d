/*
 * Records a video with no MP4 info in a side list, under the parser mutex.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.videoitem.VideoItem
import kotlinx.coroutines.sync.withLock

//增加无mp4信息的视频
suspend fun addNoMp4InfoVideo(
    parser: UrlParser,
    videoItem: VideoItem
) {
    // A URL already in either the found list or the no-info list is skipped.
    parser.mutex.withLock {
        if (parser.foundVideoList.any { it.okUrl.url == videoItem.okUrl.url }) {
            return@withLock
        }
        if (parser.foundVideoListForNoMp4Info.any { it.okUrl.url == videoItem.okUrl.url }) {
            return@withLock
        }
        parser.foundVideoListForNoMp4Info.add(videoItem)
    }
}
