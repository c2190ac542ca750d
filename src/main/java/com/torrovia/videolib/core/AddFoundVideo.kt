package com.torrovia.videolib.core

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.withMain
import kotlinx.coroutines.sync.withLock

suspend fun addFoundVideo(
    parser: UrlParser,
    videoItem: VideoItem
) {
    videoItem.okUrl.webUrl = parser.currentUrl
    videoItem.fromUrl = parser.currentUrl
    videoItem.webTitle = parser.title
    val mutex = parser.mutex
    // The scan and the insert share one lock, so two concurrent adds cannot both pass the
    // duplicate checks.
    mutex.withLock {
        val delVideoItems = mutableListOf<VideoItem>()
        for (item in parser.foundVideoList) {
            // These checks run for each item in this order; a match of the first two ends the
            // scan.
            if (videoItem.isEqualUrl(item)) {
                return@withLock
            }
            if (videoItem.isIn(item)) { //已经在其它地方存在，这里只更新状态即可
                item.checkIsAddPlaylist()
                item.findDownloadingTask()
                item.checkIsDownloaded()
                return@withLock
            }
            // A master may take in several variants listed before it, so the scan goes on.
            if (videoItem.isContains(item)) { // 高清覆盖普清或低清
                delVideoItems += item
            }
        }
        withMain {
            updateFoundVideoList(delVideoItems,parser,videoItem)
        }

        // 如果Mp4信息加载失败时存在的，Mp4信息加载成功后，就要移除掉了
        parser.foundVideoListForNoMp4Info.removeIf {
            it.okUrl.url == videoItem.okUrl.url
        }
    }
}
