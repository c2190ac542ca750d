/*
 * Downloads an MP4 item, either as a single stream or, when it carries separate audio, as two
 * parallel downloads that are then merged into one file. In the split case, video and audio jobs
 * run in the caller's coroutine context and feed their per-tick numbers into shared totals and
 * atomic counters. A third job reads those counters every second and reports combined progress
 * through the caller's tick. The reporter is cancelled only after both downloads have been joined,
 * and merging runs only if both succeeded.
 */
package com.torrovia.videolib.core.mp4

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.common.MultiThreadDownloader
import com.torrovia.videolib.core.common.VideoAudioMerge
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object Mp4Downloader {

    suspend fun download(
        mp4VideoItem: Mp4VideoItem,
        dir: File,
        fileName: String,
        stopFlag: StopFlag,
        tick: suspend (progress: DownloadProgress) -> Unit,
    ): Boolean {

        // Without audio info the whole job is delegated to MultiThreadDownloader with the caller's
        // tick, so progress comes straight from it.
        if (mp4VideoItem.audioInfo == null) {
            RR.i("Mp4Downloader.转跳到MultiThreadDownloader")
            return MultiThreadDownloader.download(mp4VideoItem.okUrl, dir, fileName, stopFlag, MediaType.VIDEO, tick)
        }
        RR.i("下载视频和音频分开的视频:")
        RR.i("下载视频和音频分开的视频VIDEO:" + mp4VideoItem.okUrl.url)
        RR.i("下载视频和音频分开的视频AUDIO:" + mp4VideoItem.audioInfo!!.url)

        // Building the scope from the current coroutineContext makes the three launched jobs
        // children of the caller's job, so cancelling the caller cancels them too.
        val scope = CoroutineScope(coroutineContext)
        var videoTotal = 0L
        var audioTotal = 0L
        val hasDownloadAtomic = AtomicLong(0)
        val speedAtomic = AtomicLong(0)
        var videoSuccess = false
        var audioSuccess = false
        val downloadAtomic = AtomicLong(0)
        var lastDownloadedByte = 0L

        // Reports the combined progress once per second until cancelled
        val readJob = scope.launch(Dispatchers.Default) {
            while (isActive) {
                val downloaded = speedAtomic.get()
                // Speed is the growth of the summed counter since the previous pass; with counts
                // of 300 then 800, the reported speed is 500.
                val speed = downloaded - lastDownloadedByte
                val total = videoTotal + audioTotal
                // The fraction is guarded against a zero total, which holds until either download
                // reports its size; 800 of 2000 gives 0.4.
                tick.invoke(
                    DownloadProgress(
                        total, downloaded, speed,
                        if (total == 0L) 0f else downloaded * 1.0f / total, MediaType.VIDEO
                    )
                )
                lastDownloadedByte = downloaded
                delay(1000)
            }
        }

        val videoJob = scope.launch {
            videoSuccess = MultiThreadDownloader.download(
                mp4VideoItem.okUrl,
                dir,
                "$fileName.video",
                stopFlag,
                tick = { progress ->
                    videoTotal = progress.total
                    hasDownloadAtomic.addAndGet(progress.hasDownload)
                    speedAtomic.addAndGet(progress.speed)
                }
            )
            RR.i("只下载视频${videoSuccess}:" + mp4VideoItem.okUrl.url)
        }
        val audioJob = scope.launch {
            // The audio request uses the audio URL with the video URL's headers.
            val audioOkUrl =
                OkUrl(mp4VideoItem.audioInfo!!.url, mp4VideoItem.okUrl.headers)
            audioSuccess = MultiThreadDownloader.download(
                audioOkUrl,
                dir,
                "$fileName.audio",
                stopFlag,
                MediaType.AUDIO
            ) { progress ->
                audioTotal = progress.total
                hasDownloadAtomic.addAndGet(progress.hasDownload)
                speedAtomic.addAndGet(progress.speed)
            }
            RR.i("只下载音频[${audioSuccess}]:" + mp4VideoItem.audioInfo!!.url)
        }

        // Both joins must finish before the success flags are read, since the jobs write them.
        audioJob.join()
        videoJob.join()
        // Cancelling the reporter here stops its once-per-second ticks once both downloads have
        // ended.
        readJob.cancelAndJoin()

        RR.i("视频和音频下载完成:$videoSuccess-$audioSuccess")
        if (!videoSuccess || !audioSuccess) {
            return false
        }

        // The parts were written in dir under fileName plus .video and .audio, and the merge
        // writes the combined output under fileName itself.
        val videoFile = dir.resolve("$fileName.video")
        val audioFile = dir.resolve("$fileName.audio")
        val outputFile = dir.resolve(fileName)
        return VideoAudioMerge.merge(videoFile, audioFile, outputFile)
    }

}
