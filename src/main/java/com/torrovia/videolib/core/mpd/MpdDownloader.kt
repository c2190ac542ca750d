/*
 * Downloads one selected DASH video, with its audio and subtitle tracks, into a directory, and
 * ends with a file that getPlayerFile can open. download branches on whether the video
 * representation has a segment index. If it has one, it writes a local main.mpd, and downloadMulti
 * fetches the init and numbered segments of each track into the "part" folder, using several IO
 * coroutines that share atomic counters with a once-per-second progress loop. If it has none,
 * downloadSingleFile fetches each track whole under a fixed name, and mpdSingleConvertMp4 then
 * muxes those files into main.mp4 with FFmpeg.
 */
package com.torrovia.videolib.core.mpd

import androidx.media3.exoplayer.dash.manifest.Representation
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.common.MultiThreadDownloader
import com.torrovia.videolib.core.mpd.videoitem.SubMpdVideoItem
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.ext.splitIntoN
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

object MpdDownloader {
    /**
     * downloadMulti splits each track's segment numbers into this many slices, and each slice gets
     * its own worker coroutine.
     */
    const val MAX_THREAD = 3

    const val MPD_PART_DIR = "part"

    const val MPD_MAIN_FILE = "main.mpd"

    const val MPD_MAIN_FILE_FOR_MP4 = "main.mp4"

    /**
     * Returns null when the selection is not a SubMpdVideoItem or has no video representation.
     * Without an index it returns the first base URL; with an index it returns the initialization
     * URI resolved against the manifest URL, or null if there is none.
     */
    fun getTestLink(mpdVideoItem: MpdVideoItem): String? {
        val sel = mpdVideoItem.selectVideo
        if (sel !is SubMpdVideoItem) return null
        val vr = sel.videoRepresentation ?: return null
        if (vr.index == null) return vr.baseUrls[0].url
        val base = mpdVideoItem.okUrl.url
        return vr.initializationUri?.resolveUriString(base)
    }

    /**
     * 播放器应该打开的文件。
     * 优先 main.mpd（DASH 分片），否则 main.mp4（合成后的单文件），
     * 两者都没有返回 null。
     */
    fun getPlayerFile(downloadDir: File): File? {
        // main.mpd is checked first, so when both files exist the segmented result is the one
        // opened.
        val mpd = downloadDir.resolve(MPD_MAIN_FILE)
        if (mpd.exists()) return mpd
        val main = downloadDir.resolve(MPD_MAIN_FILE_FOR_MP4)
        if (main.exists()) return main
        return null
    }

    /**
     * @return true 表示视频,音频,字幕正常下载完成
     */
    suspend fun download(
        mpdVideoItem: MpdVideoItem,
        downloadDir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
    ): Boolean {
        // A null selection or one that is not a SubMpdVideoItem fails, but a selection without a
        // video representation returns true having downloaded nothing.
        val sel = mpdVideoItem.selectVideo ?: run {
            RR.e("错误！！！❌❌❌❌❌❌❌❌")
            return false
        }
        val mpdSubMpdVideoItem = if (sel is SubMpdVideoItem) sel else {
            RR.e("错误！！！❌❌❌❌❌❌❌❌")
            return false
        }
        val videoRepresentation = mpdSubMpdVideoItem.videoRepresentation ?: return true
        // Indexed path: main.mpd is written from the source manifest before any segment is
        // fetched. Subtitles are never downloaded here.
        if (videoRepresentation.index != null) {
            // getOrNull turns an out-of-range audioIndex into null, which means a video-only
            // download.
            val el =
                mpdVideoItem.audioRepresentations.getOrNull(mpdVideoItem.audioIndex)

            val videoid = videoRepresentation.format.id ?: return false

            // "m4s" is used as both the init and the segment extension, so files land as
            // part/<fileName>_init.m4s and part/<fileName>_<n>.m4s.
            val mpdVideoInfo = MpdXmlKit.MpdVideoInfo(videoid, "m4s", "m4s")
            val mpdAudioInfo: MpdXmlKit.MpdVideoInfo? = if (el != null) {
                val audioId = el.format.id ?: return false
                RR.i("有音轨,audioId:${audioId},videoId:${videoid}")
                MpdXmlKit.MpdVideoInfo(audioId, "m4s", "m4s")
            } else {
                null
            }
            MpdXmlKit.createMpd(mpdVideoItem.mpdFile, downloadDir.resolve(MPD_MAIN_FILE), mpdVideoInfo, mpdAudioInfo)

            // Audio is attempted only after every video segment has succeeded.
            val flag = downloadMulti(
                mpdSubMpdVideoItem,
                videoRepresentation,
                mpdVideoInfo,
                downloadDir,
                stopFlag,
                tick,
                MediaType.VIDEO
            )
            if (!flag) {
                RR.e("下载视频轨道失败")
                return false
            }
            if(el == null) {
                return true
            }
            val audioInfo = mpdAudioInfo ?: return true
            val flagAudio = downloadMulti(
                mpdSubMpdVideoItem,
                el,
                audioInfo,
                downloadDir,
                stopFlag,
                tick,
                MediaType.AUDIO
            )
            if (!flagAudio) {
                RR.e("下载音频轨道失败")
                return false
            }
            return true
        }
        // Single-file path: each track is saved whole under a fixed name in downloadDir and
        // afterwards muxed into main.mp4.
        var isSuccessAll = downloadSingleFile(
            mpdVideoItem,
            videoRepresentation,
            downloadDir,
            MPD_SINGLE_VIDEO_FILE_NAME,
            stopFlag,
            tick,
            MediaType.VIDEO
        )
        RR.i("下载视频轨道成功")
        if (!isSuccessAll) {
            return false
        }

        val audioRepresentation = mpdVideoItem.audioRepresentations.getOrNull(mpdVideoItem.audioIndex)
        if (audioRepresentation != null) {
            // An indexed audio track cannot be mixed with a single-file video, so the whole
            // download fails.
            if (audioRepresentation.index != null) {
                RR.i("音频轨道有index")
                return false
            }
            isSuccessAll = downloadSingleFile(
                mpdVideoItem,
                audioRepresentation,
                downloadDir,
                MPD_SINGLE_AUDIO_FILE_NAME,
                stopFlag,
                tick,
                MediaType.AUDIO
            )
            RR.i("下载音频轨道:$isSuccessAll")
        }
        RR.i("这里isSuccessAll${isSuccessAll}")
        if (!isSuccessAll) {
            return false
        }
        // An indexed subtitle track is only logged and skipped; isSuccessAll stays true, so
        // conversion still runs without subtitles.
        val subtitleRepresentation = mpdVideoItem.subtitleRepresentations.getOrNull(mpdVideoItem.subtitleIndex)
        if (subtitleRepresentation != null) {
            if (subtitleRepresentation.index != null) {
                RR.e("字幕轨道有index 返回null,index:${subtitleRepresentation.baseUrls[0]}")
                subtitleRepresentation.index?.let {
                    RR.e("it.firstSegmentNum:${it.firstSegmentNum}")
                }
            } else {
                isSuccessAll = downloadSingleFile(
                    mpdVideoItem,
                    subtitleRepresentation,
                    downloadDir,
                    MPD_SINGLE_SUBTITLE_FILE_NAME,
                    stopFlag,
                    tick,
                    MediaType.SUBTITLE
                )
            }
        }
        // On this path the overall result is the FFmpeg conversion result, not just the downloads.
        if (isSuccessAll) {
            RR.i("这里isSuccessAll 11:$isSuccessAll")
            return mpdSingleConvertMp4(downloadDir).also { RR.i("MPD下载后转换mp4:$it") }
        } else {
            RR.i("这里isSuccessAll 22:$isSuccessAll")
            return false
        }
    }

    /**
     * mpdSingleConvertMp4 finds the tracks by these exact names, so download and conversion must
     * agree on them.
     */
    const val MPD_SINGLE_VIDEO_FILE_NAME = "index_v.mp4"
    const val MPD_SINGLE_AUDIO_FILE_NAME = "index_a.mp4"
    const val MPD_SINGLE_SUBTITLE_FILE_NAME = "index_s.mp4"

    /**
     * 下载单文件轨道
     */
    private suspend fun downloadSingleFile(
        mpdVideoItem: MpdVideoItem,
        vr: Representation,
        downloadDir: File,
        fileName: String,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        mediaType: MediaType,
    ): Boolean {
        // Only the first base URL is used; a representation with none fails immediately.
        if (vr.baseUrls.isEmpty()){
            return false
        }
        val url = vr.baseUrls[0].url
        RR.i("下载Mpd[$mediaType]:$url")
        // The track URL is requested with the same headers as the manifest URL.
        val ok = MultiThreadDownloader.download(
            OkUrl(url, mpdVideoItem.okUrl.headers),
            downloadDir,
            fileName,
            stopFlag,
            mediaType,
            tick
        )
        return if (ok) {
            true
        } else {
            RR.e("MPD 单视频下载失败")
            false
        }
    }

    /**
     * 按分片下载（带 index 的轨道），已存在的分片跳过
     */
    private suspend fun downloadMulti(
        mpdVideoItem: SubMpdVideoItem,
        vr: Representation,
        videoInfo: MpdXmlKit.MpdVideoInfo,
        downloadDir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        mediaType: MediaType,
    ): Boolean {
        // A count of zero fails before the progress loop or any request starts.
        val segmentCount = mpdVideoItem.getSegmentCount(vr)
        if (segmentCount == 0L) {
            RR.e("Mpd[$mediaType]:$segmentCount 下载失败，没有ts文件")
            return false
        }
        val index = vr.index
        if (index == null) {
            RR.e("Mpd[$mediaType]:$segmentCount 下载失败，没有index")
            return false
        }

        // Built on the caller's context, so the workers and the progress loop are children of the
        // caller's job and are cancelled with it.
        val scope = CoroutineScope(coroutineContext)

        // These counters are updated from several IO workers and read by the progress loop, hence
        // atomic.
        val downloadedTsCount = AtomicInteger() //已下载的ts个数
        var downloadedByte = AtomicLong() //总下载字节数
        // Written only by the progress loop. The speed is the byte delta since the previous tick,
        // e.g. 5,000,000 then 6,200,000 gives 1,200,000 per second.
        var tmpdownloadedByte = 0L //上一次进度回调的下载字节数

        // 启动进度回调
        val jobLoop = scope.launch(Dispatchers.Default) {
            while (isActive) {
                val downByteNow = downloadedByte.get() //当前已下载的字节数
                // percent is segments done over segmentCount, e.g. 30 of 120 gives 0.25; segments
                // skipped as already present count too.
                tick(
                    DownloadProgress(
                        0,
                        hasDownload = downByteNow,
                        speed = downByteNow - tmpdownloadedByte,
                        percent = downloadedTsCount.get() * 1.0f / segmentCount,
                        mediaType
                    )
                )
                tmpdownloadedByte = downByteNow
                delay(1000)
            }
        }

        // The first base URL is the base against which both the init URI and every segment URI are
        // resolved.
        val url = vr.baseUrls[0].url

        val initializationUri = vr.initializationUri
        val initUrlStr = initializationUri?.resolveUriString(url)
        if (initUrlStr == null) {
            RR.e("Mpd[$mediaType]:$segmentCount 下载失败，没有初始化文件")
            // The progress loop is cancelled before every return so it never outlives this call.
            jobLoop.cancelAndJoin()
            return false
        }

        val partTmpFolder = downloadDir.resolve(MPD_PART_DIR)
        FileKit.mkdirsIfNotExist(partTmpFolder)
        // The init file is fetched on every call, unlike segments, which are skipped when their
        // file already exists.
        val success = HttpGetSuspend.downloadAllUseTmp(
            OkUrl(initUrlStr, mpdVideoItem.okUrl.headers),
            partTmpFolder.resolve(mediaType.fileName + "_init." + videoInfo.videoInitExt).absolutePath,
            stopFlag = stopFlag
        )
        if (!success) {
            jobLoop.cancelAndJoin()
            return false
        }
        var downloadAll = true
        val baseUrl = url
        // Segment numbers run from the index's first number for segmentCount values, e.g. start 1
        // and count 5 give 1..5.
        val startNumber = index.getFirstSegmentNum()

        val allSegments = (startNumber until startNumber + segmentCount).toList()
        val slideList = allSegments.splitIntoN(MAX_THREAD)
        val jobs = mutableListOf<Job>()
        for (slideNums in slideList) {
            // Each slice is downloaded sequentially by one IO coroutine, and the slices run in
            // parallel.
            val job = scope.launch(Dispatchers.IO) {
                try {
                    slideNums.forEach { slide ->
                        //判断任务是否停止
                        if (stopFlag.isStop) {
                            // downloadAll is only ever set to false, so any stop, failure or
                            // exception in any worker makes the result false.
                            downloadAll = false
                            return@launch
                        }

                        //获取ts文件
                        val subsegment = index.getSegmentUrl(slide)
                        val resolveKeyUrlStr = subsegment.resolveUriString(baseUrl)
                        val dst = partTmpFolder.resolve(mediaType.fileName + "_" + slide.toString() + "." + videoInfo.videoExt)
                        val okUrl = OkUrl(resolveKeyUrlStr, mpdVideoItem.okUrl.headers)
                        //检查是否存在
                        if (dst.exists()) {
                            downloadedByte.addAndGet(dst.length())
                            downloadedTsCount.incrementAndGet()
                            return@forEach
                        }
                        val success =
                            HttpGetSuspend.downloadAllUseTmp(okUrl, dst.absolutePath, stopFlag = stopFlag)
                        // A failed segment ends only this worker; the other slices keep going, but
                        // the result is already false.
                        if (!success) {
                            downloadAll = false
                            return@launch
                        }
                        downloadedTsCount.incrementAndGet()
                        downloadedByte.addAndGet(dst.length())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    downloadAll = false
                }
            }
            jobs.add(job)
        }
        // All workers are awaited before the progress loop is stopped, so the counters are final
        // when the result is returned.
        jobs.joinAll()
        jobLoop.cancelAndJoin()
        return downloadAll
    }

    /**
     * Returns false without running FFmpeg when index_v.mp4 is absent. FFmpeg input indices follow
     * the order of the -i options: video 0, then audio, then subtitles.
     */
    private fun mpdSingleConvertMp4(downloadDir: File): Boolean {
        val videoTrack = downloadDir.resolve(MPD_SINGLE_VIDEO_FILE_NAME)
        val audioTrack = downloadDir.resolve(MPD_SINGLE_AUDIO_FILE_NAME)
        val subtitleTrack = downloadDir.resolve(MPD_SINGLE_SUBTITLE_FILE_NAME)
        val finalVideoFile = downloadDir.resolve(MPD_MAIN_FILE_FOR_MP4)
        if (videoTrack.exists()) {
            var inputStr = "-i \"${videoTrack.absolutePath}\""
            var mapStrS = ""
            val mapStrA: String
            if (audioTrack.exists()) {
                inputStr += " -i \"${audioTrack.absolutePath}\""
                mapStrA = " -map 1:a"
            } else {
                mapStrA = ""
            }

            if (subtitleTrack.exists()) {
                inputStr += " -i \"${subtitleTrack.absolutePath}\""
                // 字幕输入的序号取决于前面是否有音频输入
                mapStrS = if (mapStrA.isNotEmpty()) " -map 2:s?" else " -map 1:s?"
            }
            // Streams are copied without re-encoding, e.g. with video and audio only: -i "v" -i
            // "a" -c:v copy -c:a copy -c:s copy -map 0:v -map 1:a "main.mp4".
            val cmd =
                "$inputStr -c:v copy -c:a copy -c:s copy -map 0:v$mapStrA$mapStrS \"${finalVideoFile.absolutePath}\""
            RR.i("cmd:$cmd")
            val session = FFmpegKit.execute(cmd)

            // Only a successful return code gives true; the cancel and failure branches log and
            // fall through to false.
            if (ReturnCode.isSuccess(session.returnCode)) {
                RR.i("FFmpegKit:合成main.mp4成功")
                return true
            } else if (ReturnCode.isCancel(session.returnCode)) {
                RR.e("FFmpegKit:取消合成main.mp4")
            } else {
                RR.e("失败cmd:$cmd")
                RR.e("FFmpegKit:合成main.mp4失败")
                RR.e(
                    String.format(
                        "Command failed with state %s and rc %s.%s",
                        session.state,
                        session.returnCode,
                        session.failStackTrace
                    )
                )
            }
        }
        return false
    }
}
