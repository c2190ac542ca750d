/*
 * Adapts one Mp4Info to the VideoItem model. Construction copies its display fields, and a
 * thumbnail is pulled from the video only when no thumbnail path or image url is known yet.
 */
package com.torrovia.videolib.core.mp4

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.generateMd5ThumbFile
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit

/**包装Mp4 的视频项*/
class Mp4VideoItem(okUrl: OkUrl, var mp4Info: Mp4Info) : VideoItem(okUrl) {
    var audioInfo: Mp4Info? = null

    override var videoType = VideoType.Mp4

    /**
     * This is a one-time copy, so later changes to mp4Info do not reach these fields.
     */
    init {
        thumbPath = mp4Info.thumbPath
        quality = mp4Info.quality
        fileSize = mp4Info.fileSize
        durationSecond = mp4Info.durationSecond
    }

    override fun sureDisplayThumbExist() {
        //保证 imgPath 是存在的路径
        val imgPath = thumbPath ?: imgUrl
        if (imgPath != null)
            return

        // Sets the loading flag on the main thread and writes a frame to the md5-named file on IO.
        // It then stores the path only if extraction succeeded, and clears the flag either way.
        ioLaunch {
            withMain { isLoadingThumb = true }
            val onlyMd5FilePath = okUrl.generateMd5ThumbFile().absolutePath
            val tag = VideoThumbKit.thumbVideo(okUrl, onlyMd5FilePath)
            withMain {
                if (tag)
                    thumbPath = okUrl.generateMd5ThumbFile().absolutePath
                isLoadingThumb = false
            }
        }
    }

    /**
     * A single stream never matches another item.
     */
    override suspend fun isIn(videoItem: VideoItem) = false

    override suspend fun isContains(videoItem: VideoItem) = false
}
