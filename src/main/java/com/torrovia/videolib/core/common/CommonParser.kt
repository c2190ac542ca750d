/*
 * Probes an MP4 URL and turns it into either an audio result, handed to onFoundAudio, or a video
 * item carrying size, duration, quality and a cached thumbnail. parse returns null both when
 * probing fails and when the file is audio only, so only the callback tells these apart. Item
 * fields change only inside withMain blocks.
 */
package com.torrovia.videolib.core.common

import android.net.Uri
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit

/** 通用解析 */
class CommonParser {

    /** 仅支持mp4 */
    suspend fun parse(okUrl: OkUrl, videoType: VideoType, onFoundAudio: suspend (AudioItem) -> Unit): CommonVideoItem? {
        val info = Mp4Kit.getMp4Info(okUrl) ?: return null
        //纯音频
        if (info.isSuccess && info.hasAudio && !info.hasVideo && info.durationSecond > 0 && info.fileSize > 0) {
            val audio = AudioItem(okUrl)
            audio.fileSize = info.fileSize
            audio.duration = info.durationSecond
            // The format is taken from the URL's last path segment, and unknown extensions fall
            // back to Mp3.
            audio.audioType = AudioType.parseAudioType(Uri.parse(okUrl.url).lastPathSegment.toString()) ?: AudioType.Mp3
            onFoundAudio(audio)
            return null
        }
        val item = CommonVideoItem(okUrl, videoType)
        withMain {
            item.fileSize = info.fileSize
            item.durationSecond = info.durationSecond
            item.quality = info.quality
        }
        //缓存
        val cacheDir = DownloadEngine.cacheDelOnStart.resolve(videoType.name)
        FileKit.mkdirsIfNotExist(cacheDir)
        //1. 封面
        val thumb = cacheDir.resolve(okUrl.url.md5() + ".jpg")
        if (thumb.exists()) {
            withMain { item.thumbPath = thumb.absolutePath }
        } else {
            withMain { item.isLoadingThumb = true }
            val r = VideoThumbKit.thumbVideo(okUrl, thumb.absolutePath)
            withMain {
                if (r) item.thumbPath = thumb.absolutePath
                // isLoadingThumb is cleared even when extraction fails, and in that case thumbPath
                // stays unset.
                item.isLoadingThumb = false
            }
        }
        return item
    }
}
