/*
 * Produces an exportable file for a downloaded video, converting M3u8 downloads and Mpd downloads
 * that are not mp4 into a cached mp4 first. It then writes that file into a DocumentFile folder,
 * into a tree uri through VideoExportDirKit, or into the album through VideoExportAlbumKit. The
 * converting flag is set on the main thread around the conversion, and conversion progress is
 * written onto the VideoState.
 */
package com.torrovia.videolib.media_kit.video_export

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoConverter
import java.io.File

/**
 * 导出App内的视频(文件夹导出时逐个调用)；m3u8、mpd先转换为mp4
 */
object VideoExportAll {

    /**
     * 可导出的单个文件：mp4等直接导出，m3u8/mpd转换为 thisDir/convert_to_mp4/index.mp4
     */
    private suspend fun exportFile(videoState: VideoState): File? {
        val playFile = videoState.playFile ?: return null
        // Everything passes through unchanged except M3u8, and Mpd whose play file name doesn't
        // end in mp4; for example, an Mpd saved as index.mp4 is exported directly.
        if (videoState.videoType != VideoType.M3u8 && !(videoState.videoType == VideoType.Mpd && !playFile.name.endsWith("mp4"))) {
            return playFile
        }
        val outFile = videoState.thisDir.resolve("convert_to_mp4").resolve("index.mp4")
        // An earlier conversion is reused, so repeated exports of the same video convert only
        // once.
        if (outFile.exists()) return outFile
        outFile.parentFile?.mkdirs()
        withMain { videoState.isConverting = true }
        // durationSec is turned into milliseconds for the converter; each progress value goes
        // straight into convertingProgress.
        val ok = VideoConverter.convertToMp4(playFile, outFile, videoState.durationSec * 1000) {
            videoState.convertingProgress = it
        }
        withMain { videoState.isConverting = false }
        if (!ok) {
            RR.e("转换失败:${playFile.absolutePath}")
            // The partial output is deleted so the reuse check above cannot pick it up later.
            outFile.delete()
            return null
        }
        return outFile
    }

    /**
     * A name containing any dot is kept as is; otherwise the file's extension, or mp4 when it has
     * none, is appended.
     */
    private fun outputName(videoState: VideoState, file: File) =
        if (videoState.nameState.contains('.')) videoState.nameState else videoState.nameState + "." + file.extension.ifEmpty { "mp4" }

    /**
     * 导出到文件夹(docDir)中
     */
    suspend fun videoExportAll(videoState: VideoState, docDir: DocumentFile, progress: ((Long, Long) -> Unit)? = null): Uri? {
        val file = exportFile(videoState) ?: return null
        return try {
            val destFile = docDir.createFile("video/*", outputName(videoState, file)) ?: return null
            DownloadEngine.appContext.contentResolver.openOutputStream(destFile.uri)?.use {
                VideoExportDirKit.copy(file, it, progress)
            } ?: return null
            destFile.uri
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("导出失败:${file.absolutePath}")
            null
        }
    }

    /**
     * uri为null时导出到相册，否则导出到uri指定的目录
     */
    suspend fun videoExportAll(videoState: VideoState, uri: Uri?, progress: ((Long, Long) -> Unit)? = null): Uri? {
        val file = exportFile(videoState) ?: return null
        val name = outputName(videoState, file)
        return if (uri == null) {
            VideoExportAlbumKit.export(ExportFileType.Video, file, name, progress)
        } else {
            VideoExportDirKit.export(DownloadEngine.appContext, file, name, uri, progress)
        }
    }
}
