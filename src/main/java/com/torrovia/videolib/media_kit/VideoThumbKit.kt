/*
 * Produces single-frame JPEG thumbnails with FFmpegKit, either from a local file or playlist path
 * or from a network URL with optional HTTP headers, and probes a file with FFprobeKit for a video
 * stream. The local thumbVideo runs FFmpeg synchronously. The network thumbVideo wraps
 * thumbVideoImpl, which runs FFmpeg asynchronously into a randomly named file in
 * DownloadEngine.cacheFolder and waits up to 20 seconds. On success it moves the result to the
 * requested path; on failure it retries once with a different header separator.
 */
package com.torrovia.videolib.media_kit

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object VideoThumbKit {

    fun thumbVideo(videoPath: String, outThumbPath: String, timeSec: Float = 0.5F, height: Int = 200): Boolean{

        // 尝试获取帧截图
        // 例如：ffmpeg -y -i inputfile -ss 0 -vsync vfr -f image2 outfile.jpg
        val args = mutableListOf<String>()
        // A .ts path forces the mpegts demuxer instead of relying on format probing.
        if (videoPath.endsWith(".ts")) args += listOf("-f", "mpegts")
        // A downloaded m3u8 names its local key file "*.key", which FFmpeg's hls demuxer blocks by default.
        if (videoPath.endsWith(".m3u8")) args += listOf("-allowed_extensions", "ALL")
        // With -ss after -i, FFmpeg decodes up to timeSec and takes the frame from there;
        // -frames:v 1 with image2 writes exactly one image, and -y overwrites an existing file.
        args += listOf("-i", videoPath, "-ss", "$timeSec", "-vsync", "vfr", "-y", "-f", "image2", "-frames:v", "1")
        // A height of zero or less keeps the source size; otherwise -1 lets FFmpeg pick the width
        // that keeps the aspect ratio, so a 1920x1080 source at height 200 gives about 356x200.
        if (height > 0) args += listOf("-vf", "scale=-1:$height") // 宽度自适应，高度设置height
        args += outThumbPath
        val cmd = args.joinToString(" ")
        val session = FFmpegKit.executeWithArguments(args.toTypedArray())
        RR.i("FFmpegKit:thumbVideo:$cmd")
        if (ReturnCode.isSuccess(session.returnCode)) {
            RR.i("FFmpegKit:成功thumbVideo:${outThumbPath},${File(outThumbPath).exists()}")
            // A success return code still yields false if no output file exists on disk.
            return File(outThumbPath).exists()
        } else if (ReturnCode.isCancel(session.returnCode)) {
            RR.e("FFmpegKit:取消thumbVideo")
        } else {
            RR.e("错误cmd:$cmd")
            RR.e(String.format("Command failed with state %s and rc %s.%s", session.state, session.returnCode, session.failStackTrace))
        }
        return false
    }

    fun isVideo(file: File): Boolean {
        try {
            val mediaInformationSession = FFprobeKit.getMediaInformation(file.absolutePath)
            if (mediaInformationSession.mediaInformation == null) return true
            val streams = mediaInformationSession.mediaInformation.streams
            // Returns true on the first stream whose type is video in any letter case; a file with
            // no such stream, or a probe that throws, ends at false.
            streams.forEach { stream ->
                if (stream.type.equals("video", true)) return true
            }
        } catch (_: Exception) { }
        return false
    }

    /**
     * 尝试从网络视频试图获取缩略图，若失败则返回false
     */
    fun thumbVideo(okUrl: OkUrl, outThumbPath: String, timeSec: Float = 0.5F, height: Int = 200): Boolean {
        try {
            return thumbVideoImpl(okUrl, outThumbPath, timeSec, height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun thumbVideoImpl(okUrl: OkUrl, outThumbPath: String, timeSec: Float = 0.5F, height: Int = 200, headerLineBreaks: String = "\r\n"): Boolean {
        // The default separator is CR/LF control characters.
        val header = okUrl.headers?.entries?.joinToString(headerLineBreaks) { "${it.key}: ${it.value}" }
        // A random name without dashes keeps concurrent calls from writing the same temporary file
        // before the rename.
        val tempFile = DownloadEngine.cacheFolder.resolve(UUID.randomUUID().toString().replace("-", "") + ".jpg")
        val cmds = if (header == null) arrayOf("-i", okUrl.url, "-ss", "$timeSec", "-vframes", "1", "-q:v", "2", tempFile.absolutePath) else arrayOf("-headers", header, "-i", okUrl.url, "-ss", "$timeSec", "-vframes", "1", "-vf", "scale=-1:$height", "-q:v", "2", tempFile.absolutePath)
        val latch = CountDownLatch(1)
        // The completion callback releases the latch whatever the outcome.
        val asyncSession = FFmpegKit.executeWithArgumentsAsync(cmds, { latch.countDown() }, null, null)
        // After 20 seconds without completion the session is cancelled and treated as a timeout,
        // which returns false without a retry.
        val executeSession = if (latch.await(20000L, TimeUnit.MILLISECONDS)) asyncSession else {
            asyncSession.cancel()
            null
        }
        if (executeSession == null) {
            RR.e("使用FFMPEG获取缩略图:超时！！")
            return false
        }
        // The frame goes to the cache file first and is moved to outThumbPath only once FFmpeg
        // reports success and the file exists.
        if (ReturnCode.isSuccess(executeSession.returnCode) && tempFile.exists()) {
            tempFile.renameTo(File(outThumbPath))
            RR.i("获取网络截图成功：${okUrl.url}：${outThumbPath}")
            return true
        }
        // One retry with LF separators, made even when there are no headers. The retry itself
        // cannot recurse again.
        if (headerLineBreaks == "\r\n") return thumbVideoImpl(okUrl, outThumbPath, headerLineBreaks = "\n")
        RR.e("获取网络截图失败：${executeSession.failStackTrace}")
        return false
    }

}
