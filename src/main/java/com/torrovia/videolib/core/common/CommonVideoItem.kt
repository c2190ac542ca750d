/*
 * Video item for formats with no dedicated type. It makes its own thumbnail by extracting a frame
 * from the video into an md5-named file. It never counts as inside or containing another item.
 */
package com.torrovia.videolib.core.common

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.httpkit.generateMd5ThumbFile
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit

/** flv/mkv/webm...等通用格式的视频项，信息由CommonParser填写 */
class CommonVideoItem(okUrl: OkUrl, override var videoType: VideoType) : VideoItem(okUrl) {

    override fun sureDisplayThumbExist() {
        // Returns early when a local thumbnail or a remote image already exists.
        if (thumbPath != null || imgUrl != null) return
        ioLaunch {
            // The flags are written on the main thread, while the frame extraction between those
            // writes runs on IO.
            withMain { isLoadingThumb = true }
            val thumbFile = okUrl.generateMd5ThumbFile()
            val ok = VideoThumbKit.thumbVideo(okUrl, thumbFile.absolutePath)
            withMain {
                // On failure thumbPath stays null, so a later call tries again.
                if (ok) thumbPath = thumbFile.absolutePath
                isLoadingThumb = false
            }
        }
    }

    /**
     * Both checks are always false, so this item is never reported as inside or containing
     * another.
     */
    override suspend fun isIn(videoItem: VideoItem) = false

    override suspend fun isContains(videoItem: VideoItem) = false
}
