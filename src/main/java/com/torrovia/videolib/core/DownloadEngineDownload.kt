package com.torrovia.videolib.core

import com.torrovia.videolib.core.common.MultiThreadDownloader
import com.torrovia.videolib.core.m3u8.M3u8Downloader
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.mp4.Mp4Downloader
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.mpd.MpdDownloader
import com.torrovia.videolib.core.mpd.MpdVideoItem
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.kit.FileKit

// DownloadEngine.download stays here until the video items and downloaders are in the build; then it belongs in the
// DownloadEngine object itself.

/**
 * 按视频类型下载到 downloadFolder/<downloadId>/，文件名与 VideoBase.getPlayFile 一致：
 * m3u8 -> master.m3u8 或 index_v.m3u8；mpd -> main.mpd 或 main.mp4；其它 -> <downloadId>.<类型>
 */
suspend fun DownloadEngine.download(
    videoItem: VideoItem,
    downloadId: String,
    stopFlag: StopFlag,
    isRetry: Boolean,
    preHttpCode: Int,
    tick: suspend (DownloadProgress) -> Unit,
): Boolean {
    val dir = downloadFolder.resolve(downloadId)
    FileKit.mkdirsIfNotExist(dir)
    return when (videoItem) {
        is MasterVideoItem, is M3u8IndexVideoItem ->
            M3u8Downloader.download(videoItem, dir, stopFlag, isRetry, preHttpCode, tick)

        is Mp4VideoItem -> Mp4Downloader.download(videoItem, dir, "$downloadId.mp4", stopFlag, tick)
        is MpdVideoItem -> MpdDownloader.download(videoItem, dir, stopFlag, tick)
        else -> {
            // 包装项(如多个清晰度的mp4)下载选中的子项
            val select = videoItem.getDownloadVideoItem()
            if (select !== videoItem) {
                download(select, downloadId, stopFlag, isRetry, preHttpCode, tick)
            } else {
                MultiThreadDownloader.download(
                    videoItem.okUrl, dir, "$downloadId.${videoItem.videoType.toName()}",
                    stopFlag, MediaType.VIDEO, tick
                )
            }
        }
    }
}
