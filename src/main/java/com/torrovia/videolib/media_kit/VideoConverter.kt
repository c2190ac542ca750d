/*
 * Remuxes a local playlist or video into an MP4 file with FFmpegKit, copying streams without
 * re-encoding, and blocks the caller until the run ends. convertToMp4 is the entry point; on
 * failure it calls convertToMp4StripPng, which strips a leading eight-byte header from each file
 * in a sibling tsFile folder through stripPngHeaderIfNeeded. It then calls convertToMp4 again with
 * isStripPng set, so FFmpeg runs at most twice per call. Progress is reported as a fraction of
 * videoDurationMs taken from FFmpeg statistics.
 */
package com.torrovia.videolib.media_kit

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StatisticsCallback
import com.torrovia.videolib.RR
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

object VideoConverter {

    fun convertToMp4(videoFile: File, outFile: File, videoDurationMs: Long, isStripPng: Boolean = false, progress: ((Float)->Unit)? = null): Boolean {
        // -allowed_extensions ALL and the protocol whitelist let the playlist input reach its
        // segment and key files; -c copy remuxes without re-encoding, and aac_adtstoasc converts
        // ADTS audio for the MP4 container.
        val args = arrayOf(
            "-allowed_extensions", "ALL", "-protocol_whitelist", "file,http,crypto,tcp", "-i", videoFile.absolutePath,
            "-c", "copy", "-bsf:a", "aac_adtstoasc",
            outFile.absolutePath
        )
        // Only used in the error log; FFmpegKit gets the args array itself, so paths containing
        // spaces are not split.
        val cmd = args.joinToString(" ")
        val statisticsCallback: StatisticsCallback = StatisticsCallback { statistics ->
            val time = statistics.time
            // A zero or negative duration disables progress; otherwise, for example, a statistics
            // time of 30000 with videoDurationMs 60000 reports 0.5.
            if (videoDurationMs > 0L) {
                val progressF = (time * 1.0F / videoDurationMs).toFloat()
                progress?.invoke(progressF)
            }
        }
        // The completion callback runs on another thread; the latch makes this call wait for it,
        // and the countDown/await pair makes its write to r visible here.
        val latch = CountDownLatch(1)
        var r = false

        FFmpegKit.executeWithArgumentsAsync(args, FFmpegSessionCompleteCallback { session ->
            if (ReturnCode.isSuccess(session.returnCode)) {
                // 执行成功
                RR.i("FFmpegKit转换成功:${session.returnCode}")
                if (outFile.exists()) {
                    progress?.invoke(1.0F)
                }
                r = true
            } else {
                RR.e("[isStripPng:$isStripPng]转换错误:" + session.output)
                RR.e("[isStripPng:$isStripPng]错误cmd:$cmd")
                // Partial output is deleted so a failed run leaves no truncated MP4, and the retry
                // starts with no output file.
                if (outFile.exists()) { // 看看有没有半拉子数据，有就删除
                    outFile.delete()
                }
                r = false
            }
            latch.countDown()
        }, { }, statisticsCallback)
        latch.await()
        // A success returns at once; a failure of the second, stripped run also returns here,
        // which ends the retry chain.
        if (r || isStripPng) return r
        return convertToMp4StripPng(videoFile, outFile, videoDurationMs, progress)
    }

    @Throws(IOException::class)
    fun convertToMp4StripPng(videoFile: File, outFile: File, videoDurationMs: Long, progress: ((Float) -> Unit)? = null): Boolean {
        // 去除这个视频里面所有的ts里面的PNG头部，再去转换一次
        val tsFolder = videoFile.parentFile?.resolve("tsFile")
        // With no tsFile folder beside the input there is nothing to strip, so the failure stands.
        if (tsFolder?.exists() == true) {
            var r = false
            tsFolder.listFiles()?.forEach { tsFile ->
                val stripPngHeaderIfNeeded = stripPngHeaderIfNeeded(tsFile)
                // The strip call is evaluated before the ||, so every file is processed; r only
                // records whether any file changed.
                r = r || stripPngHeaderIfNeeded
            }
            // If no file carried the header, a second run would fail the same way, so it is
            // skipped.
            if (!r) return false
            return convertToMp4(videoFile, outFile, videoDurationMs, true, progress)
        }
        return false
    }

    @Throws(IOException::class)
    fun stripPngHeaderIfNeeded(file: File): Boolean {
        // Built from unsigned literals because values above 0x7F do not fit a signed Byte literal.
        val pngHeader = ubyteArrayOf(0x89u, 0x50u, 0x4Eu, 0x47u, 0x0Du, 0x0Au, 0x1Au, 0x0Au).toByteArray()
        if (!file.exists()) return false
        val fileBytes = file.readBytes()
        if (fileBytes.size < 8) return false // Ensure there are enough bytes to compare
        // Only a match at the very start counts; the file is rewritten in place without those
        // eight bytes, so a 1000-byte file becomes 992 bytes.
        if (fileBytes.sliceArray(0..7).contentEquals(pngHeader)) {
            val newBytes = fileBytes.sliceArray(8 until fileBytes.size) // Skip the first 8 bytes
            file.writeBytes(newBytes)
            return true
        }
        return false
    }

}
