/*
 * Groups several Mp4VideoItem variants under one entry and keeps them ordered from highest to
 * lowest quality.
 */
package com.torrovia.videolib.core.mp4

import androidx.compose.runtime.mutableStateListOf

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType

//包装 Mp4 的视频项
class Mp4WrapVideoItem(okUrl: OkUrl) : VideoItem(okUrl) {
    override var videoType = VideoType.Mp4

    fun addVideoItem(videoItem: Mp4VideoItem) {
        // The list is created on the first add.
        if (childVideoList == null)
            childVideoList = mutableStateListOf()

        childVideoList!!.add(videoItem)
        //倒序
        if (childVideoList!!.size > 1)
            // The list is sorted again after each add, so adding quality 480 and then 1080 gives
            // [1080, 480].
            childVideoList!!.sortByDescending { it.quality }
    }

    override suspend fun isIn(videoItem: VideoItem) = false

    /**
     * Compares the exact url string against each child, and returns false when there are no
     * children.
     */
    override suspend fun isContains(videoItem: VideoItem): Boolean {
        childVideoList?.let {
            return it.any { childItem ->
                childItem.okUrl.url == videoItem.okUrl.url
            }
        }

        return false
    }

    override fun sureDisplayThumbExist() {
    }
}
