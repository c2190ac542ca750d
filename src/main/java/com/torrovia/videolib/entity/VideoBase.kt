/*
 * Maps a finished download's type and id to its media files inside the download folder. It is used
 * both to find the file to play and to remove the media files after export or conversion.
 */
package com.torrovia.videolib.entity

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.m3u8.M3u8Downloader
import com.torrovia.videolib.core.mpd.MpdDownloader
import com.torrovia.videolib.httpkit.VideoType
import java.io.File

/**
 * 下载完成的视频在 downloadFolder/<id>/ 中的播放文件，与 DownloadEngine.download 写入的文件名一致
 */
object VideoBase {

    fun getPlayFile(videoType: VideoType, downloadId: Long): File? {
        val dir = DownloadEngine.downloadFolder.resolve(downloadId.toString())
        // For id 42, Mp4 resolves to 42/42.mp4 and F_3gp to 42/42.3gp; a missing file gives null
        // through takeIf.
        return when (videoType) {
            VideoType.M3u8 -> {
                val master = dir.resolve(M3u8Downloader.MASTER_FILE_NAME)
                // A master playlist wins when present; otherwise the single video playlist is
                // used.
                if (master.exists()) master else dir.resolve(M3u8Downloader.VIDEO_FILE_NAME)
            }

            VideoType.Mpd -> MpdDownloader.getPlayerFile(dir)
            else -> dir.resolve("$downloadId.${videoType.toName()}")
        }.takeIf { it?.exists() == true }
    }

    /**
     * 导出或转换成功后，删除下载目录中的媒体文件(保留缩略图和下载信息)
     */
    fun clearVideoFile(videoType: VideoType, downloadId: Long) {
        val dir = DownloadEngine.downloadFolder.resolve(downloadId.toString())
        when (videoType) {
            VideoType.M3u8 -> {
                dir.resolve(M3u8Downloader.TS_FILE_NAME).deleteRecursively()
                // After the segment directory, this removes every playlist in the folder, the
                // master included.
                dir.listFiles { f -> f.name.endsWith(".m3u8") }?.forEach { it.delete() }
            }

            VideoType.Mpd -> {
                dir.resolve(MpdDownloader.MPD_PART_DIR).deleteRecursively()
                dir.listFiles { f -> f.name.startsWith("main.") || f.name.startsWith("index_") }?.forEach { it.delete() }
            }

            else -> dir.resolve("$downloadId.${videoType.toName()}").delete()
        }
    }
}
