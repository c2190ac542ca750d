/*
 * Muxes a separately downloaded video file and audio file into one output with FFmpegKit, copying
 * the streams without re-encoding.
 */
package com.torrovia.videolib.core.common

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import java.io.File

/**
 * 视频和音频分开下载的，合成一个文件(不重新编码)
 */
object VideoAudioMerge {
    fun merge(video: File, audio: File, out: File): Boolean {
        // Removed first, so the later exists check shows that this run wrote the output.
        if (out.exists()) out.delete()
        // Video comes from the first input and audio from the second; -y lets ffmpeg overwrite the
        // output.
        val session = FFmpegKit.executeWithArguments(
            arrayOf(
                "-y", "-i", video.absolutePath, "-i", audio.absolutePath,
                "-map", "0:v", "-map", "1:a", "-c", "copy", out.absolutePath
            )
        )
        // The inputs are deleted only on success. On failure they are kept, and any partial output
        // is removed.
        if (ReturnCode.isSuccess(session.returnCode) && out.exists()) {
            RR.i("合成成功:${out.absolutePath}")
            video.delete()
            audio.delete()
            return true
        }
        RR.e("合成失败:${session.output}")
        if (out.exists()) out.delete()
        return false
    }
}
