/*
 * Extracts the audio track of a video into an mp3 with FFmpegKit and saves it to the device album,
 * reporting progress through a VideoState. pickAudioAndExport marks the state as converting, runs
 * pickAudio on an IO coroutine, then passes the cached mp3 to VideoExportAlbumKit.export and shows
 * a toast with the outcome on the main thread. pickAudio blocks its thread on a latch until the
 * asynchronous FFmpeg session ends. If it fails, it retries once through pickAudioStripPng, which
 * strips PNG headers from files in a sibling tsFile directory before calling pickAudio again.
 */
package com.torrovia.videolib.media_kit

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StatisticsCallback
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.generateRandomString
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.video_export.ExportFileType
import com.torrovia.videolib.media_kit.video_export.VideoExportAlbumKit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * 提取音频，并导出到相册中
 */
object AudioPick {

    /**
     * 从 playFile 中提取音频为 mp3，并导出到相册。
     */
    fun pickAudioAndExport(videoState: VideoState) {

        val playFile = videoState.playFile
        // With no playFile nothing happens: no flag is set and no toast is shown.
        if (playFile != null) {
            videoState.isConverting = true

            // A random name in the cache directory keeps concurrent extractions from writing to
            // the same temporary file.
            val outFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + ".mp3")
            ioLaunch {
                // The duration is converted to milliseconds, the unit that pickAudio divides the
                // FFmpeg statistics time by.
                val result = pickAudio(playFile, outFile, videoState.durationSec * 1000) { progress ->
                    MainScope().launch {
                        videoState.convertingProgress = progress
                    }
                }
                // isConverting is cleared before the result is checked, so a failure does not
                // leave it stuck at true.
                withMain {
                    RR.e("这里，转换完成")
                    videoState.isConverting = false
                }
                if (!result) {
                    withMain { SysKit.toast(LangState.getString(R.string.convert_fail)) }
                    return@ioLaunch
                }
                val exportName = videoState.nameState + '.' + "mp3"
                withMain {
                    videoState.isExporting = true
                }
                val exportUri = VideoExportAlbumKit.export(
                    ExportFileType.Audio,
                    outFile,
                    exportName) { it, totalBytes ->
                    MainScope().launch {
                        // For example, 512 of 2048 bytes written gives an exporting progress of
                        // 0.25.
                        videoState.exportingProgress = it.toFloat() / totalBytes.toFloat()
                    }
                }

                withMain {
                    videoState.isExporting = false
                    // A null Uri from export means the album write failed.
                    if (exportUri != null) {
                        SysKit.toast(LangState.getString(R.string.export_success))
                    } else {
                        SysKit.toast(LangState.getString(R.string.export_fail))
                    }
                }
            }

        }

    }

    fun pickAudio(videoFile: File, outFile: File, videoDurationMs: Long, isStripPng: Boolean = false, progress: ((percent: Float) -> Unit)? = null): Boolean {
        // The default command adds FFmpeg's HLS demuxer options so that playlist inputs can
        // reference local, http, crypto and tcp sources; -vn drops the video stream and the audio
        // is encoded at 192k.
        var cmd = "-allowed_extensions ALL -protocol_whitelist \"file,http,crypto,tcp\" -i \"${videoFile.absolutePath}\" -vn -f mp3 -b:a 192k ${outFile.absolutePath}"
        // Inputs ending in .mp4 get the plain command without the playlist options.
        if(videoFile.name.endsWith(".mp4")){
            cmd = "-i \"${videoFile.absolutePath}\" -vn -f mp3 -b:a 192k ${outFile.absolutePath}"
        }

        // This is set on FFmpeg's thread and read after latch.await(); the countDown/await pair
        // makes that write visible here.
        var convertResult = false

        // 创建进度回调
        val callback = StatisticsCallback { statistics ->
            val time: Double = statistics.time.toDouble()
            val totalTime: Long = videoDurationMs
            // With a zero or negative duration no progress is reported, which avoids dividing by
            // zero.
            if (totalTime > 0) {
                // For example, a statistics time of 30000 ms against 120000 ms gives 0.25.
                val percent = time / totalTime
                progress?.invoke(percent.toFloat())
            }
        }

        // 创建阻塞操作的控制对象
        val latch = CountDownLatch(1)

        FFmpegKit.executeAsync(
            cmd, { session ->
                if (ReturnCode.isSuccess(session.returnCode)) {
                    convertResult = true
                    RR.i("FFmpegKit转换 MP3成功:" + session.returnCode)
                    if (outFile.exists()) {
                        // The final 1f is sent only when the output file really exists.
                        progress?.invoke(1f)
                    }
                } else {
                    RR.e("转换错误:" + session.output)
                    RR.e("错误cmd:" + cmd)
                    if(outFile.exists()){
                        // The partial output is removed so that neither the retry nor the caller
                        // can pick up a broken mp3.
                        outFile.delete()
                    }
                    convertResult = false
                }

                // 恢复阻塞操作
                latch.countDown()

            }, { }, callback
        )

        // 阻塞在这里
        latch.await()

        // 图片头部补齐的问题
        if (!convertResult && !isStripPng) {
            // Any failure on a first attempt is retried once after PNG headers are stripped.
            return pickAudioStripPng(videoFile, outFile, videoDurationMs, progress)
        }
        return convertResult
    }

    @Throws(IOException::class)
    fun pickAudioStripPng(videoFile: File, outFile: File, videoDurationMs: Long, progress: ((percent: Float) -> Unit)? = null): Boolean {
        // 实验性功能：有些视频虽然是.ts结尾的，但是实际上文件头是png文件
        // 则这里，对视频头部的的png字节进行剥离
        val tsDir = videoFile.parentFile?.resolve("tsFile")
        // Only files in a tsFile directory next to the video are examined.
        if (tsDir?.exists() == true) {
            var hasStrip = false
            tsDir.listFiles()?.forEach {
                if (VideoConverter.stripPngHeaderIfNeeded(it)) {
                    hasStrip = true
                }
            }

            if (hasStrip) {
                // Passing true for isStripPng makes a second failure return false instead of
                // recursing again.
                return pickAudio(videoFile, outFile, videoDurationMs, true, progress)
            }
        }
        // Returns false when there is no tsFile directory or no file needed stripping.
        return false
    }

}
