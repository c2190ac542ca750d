/*
 * Estimates the size of a DASH video item and extracts a cover image for it, writing both results
 * back onto the item on the main thread through withMain. When the video representation has a
 * segment index, getFileSize samples up to ten evenly spaced segments and extrapolates the total
 * size from their average byte rate. When there is no index, it reads the content length of the
 * first base URL. getThumb either hands the MP4 URL to Mp4Kit or, in a cache directory, writes a
 * local MPD, downloads the init segment and segment 1, and has FFmpeg grab the frame at 2 seconds.
 */
package com.torrovia.videolib.core.mpd

import androidx.media3.exoplayer.dash.manifest.RangedUri
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.core.mpd.videoitem.SubMpdVideoItem
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import java.io.File

object MpdKit {

    /**
     * 获取数组（列表）元素等间距的十个数，不足十个时返回全部下标
     * @param n 列表的长度
     * @return 等间距列表
     */
    fun getEquidistantNumbers(n: Long): List<Long> {
        // With fewer than ten elements every index 0..n-1 is returned; n = 0 gives an empty list.
        if (n < 10)
            return (0 until n).map { it }

        // Integer division sets the spacing: n = 100 gives step 11 and samples 0, 11, …, 99, while
        // n = 25 gives step 2 and samples 0..18.
        val step = (n - 1) / 9
        return (0..9).map { (it * step).coerceAtMost(n - 1) }
    }

    /**
     * 只获取MPD Video中视频的大小
     */
    suspend fun getFileSize(mpdVideoItem: SubMpdVideoItem) {
        val representation = mpdVideoItem.videoRepresentation ?: return
        if (representation.index != null) {
            // 真正的mpd文件，使用index获取
            val segmentCount: Long = mpdVideoItem.getSegmentCount(representation)
            // With zero segments fileSize is left untouched.
            if (segmentCount == 0L) return

            // 取等间距的至多十个片段作为样本
            val numbers = MpdKit.getEquidistantNumbers(segmentCount)


            var totalTime = 0L // 十个取样的总时间
            var totalMap = 0L // 十个取样的总大小
            // Sample positions are offsets from zero and are shifted by the index's first segment
            // number; a first number of 5 turns 0, 11 into 5, 16.
            for (i in numbers.map { it + (representation.index?.firstSegmentNum ?: 0L) }) {
                var segDuration: Long = 0
                // If the duration lookup throws, segDuration stays 0 and this sample is skipped.
                try {
                    // 当前片段的时长
                    segDuration = representation.index?.getDurationUs(i, mpdVideoItem.periodDurationUs) ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (segDuration > 0) {
                    val baseUrl: String = representation.baseUrls[0].url
                    val uriString = representation.index?.getSegmentUrl(i)?.resolveUriString(baseUrl)

                    if (uriString != null) {
                        var map = 0L
                        val uriInfo = representation.index?.getSegmentUrl(i)
                        // A known byte range gives the size directly; a length of -1 (unset) falls
                        // back to the content length the server reports for the segment URL.
                        if (uriInfo != null && uriInfo.length != -1L) {
                            map = uriInfo.length
                        } else {
                            val responseInfo = HttpGetSuspend.getHttpResponseInfo(OkUrl(uriString), true)
                            if (responseInfo != null) {
                                map = responseInfo.contentLength
                            }
                        }
                        // Only samples with a positive size count toward both totals, so time and
                        // bytes stay paired.
                        if (map > 0) {
                            totalTime += segDuration
                            totalMap += map
                            withMain { // 按已取样片段的平均码率估算总大小，样本越多越准
                                // fileSize is recomputed after each accepted sample: period ms ×
                                // sampled bytes ÷ sampled ms. For a 600,000 ms period with
                                // 2,000,000 bytes over 4,000 ms sampled, that is 300,000,000
                                // bytes.
                                mpdVideoItem.fileSize= (mpdVideoItem.periodDurationUs / 1000) * totalMap / (totalTime / 1000)
                            }
                        }
                    }
                }
            }
            RR.i("Mpd 获取视频大小,片段长度："+segmentCount + "时长" + mpdVideoItem.durationSecond.toVideoDurationStr())
        } else {
            // 简易mpd，里面就是一个mp4
            val baseUrls = representation.baseUrls
            // Without a base URL no size can be fetched.
            if (baseUrls.isEmpty()) {
                return
            }
            val url = baseUrls[0].url
            // A simple MPD points at a single file, so its content length is the whole size.
            val responseInfo = HttpGetSuspend.getHttpResponseInfo(OkUrl(url), true)
            if (responseInfo == null) {
                RR.e("获取文件大小错误getHttpResponseInfo:" + mpdVideoItem.quality + "P")
                return
            }

            withMain {
                mpdVideoItem.fileSize = responseInfo.contentLength
            }
        }
    }

    /**
     * 获取视频封面图片
     */
    suspend fun getThumb(mpdVideoItem: SubMpdVideoItem) {
        val videoRepresentation = mpdVideoItem.videoRepresentation ?: return

        // No segment index means the representation is a plain MP4 URL, whose thumbnail comes from
        // Mp4Kit.
        if (videoRepresentation.index == null) {
            // 简易mpd，mp4地址
            val baseUrls = videoRepresentation.baseUrls
            if (baseUrls.isEmpty()) {
                return
            }
            val url = baseUrls[0].url
            val mp4Info = Mp4Kit.getMp4Info(OkUrl(url))
            // thumbPath is set only when Mp4Kit produced one.
            if (mp4Info?.thumbPath != null) {
                withMain {
                    mpdVideoItem.thumbPath = mp4Info.thumbPath
                }
            }
            return
        }

        val n: Long = mpdVideoItem.getSegmentCount(videoRepresentation)
        if (n <= 0) {
            return
        }

        val mpdFile = mpdVideoItem.mpdFile

        // 创建临时的thumb目录
        // 创建合并目录
        val saveDir = (mpdVideoItem.okUrl.url + "_" + mpdVideoItem.quality + "_" +videoRepresentation.format.id).md5()
        val tmpDir = DownloadEngine.cacheDelOnStart.resolve(saveDir)
        FileKit.mkdirsIfNotExist(tmpDir)
        val tmpPath = tmpDir.resolve("part")
        FileKit.mkdirsIfNotExist(tmpPath)

        // 要使用ffmpeg，必须放在本地
        val mpdPath = tmpDir.resolve("video.mpd")
        // A representation without a format id ends the call; init and media segments both use the
        // m4v extension.
        val mpdVideoInfo = MpdXmlKit.MpdVideoInfo(videoRepresentation.format.id?:return, "m4v","m4v")
        MpdXmlKit.createMpd(mpdFile, mpdPath, mpdVideoInfo, null)

        // A missing local MPD is only logged; the method carries on.
        if (!mpdPath.exists()) {
            RR.e("[获取thumb]创建临时mpd文件失败")
        }

        val downloadInitUri = videoRepresentation.initializationUri
        val initUrl = downloadInitUri?.resolveUriString(videoRepresentation.baseUrls[0].url)

        // Segment number 1 is the media segment fed to FFmpeg.
        val videoUrl: RangedUri? = videoRepresentation.index?.getSegmentUrl(1)
        val segVideoUrl: String? =
            videoUrl?.resolveUriString(videoRepresentation.baseUrls[0].url)
        // 已有缓存的封面则直接使用
        val thumb = tmpDir.resolve("thumb.jpg")
        // A thumb.jpg from an earlier run is reused without downloading anything.
        if (thumb.exists()) {
            withMain {
                mpdVideoItem.thumbPath = thumb.absolutePath
            }
            return
        }

        val saveVideoPath = thumb.absolutePath
        // Both the init URL and the segment URL are required to decode a frame.
        if (initUrl == null || segVideoUrl == null) return


        // 1、先下载
        val videoInitTmp = tmpPath.resolve("video_init." + mpdVideoInfo.videoInitExt)
        val videoFirstTmp = tmpPath.resolve("video_1." + mpdVideoInfo.videoExt)

        // Downloads reuse the item's request headers, and any failed download ends the method
        // without a thumbnail.
        val videoInitOk = HttpGetSuspend.downloadAllUseTmp(OkUrl(initUrl, mpdVideoItem.okUrl.headers),videoInitTmp.absolutePath)
        if (!videoInitOk) return
        val downloadVideoAllOk = HttpGetSuspend.downloadAllUseTmp(OkUrl(segVideoUrl, mpdVideoItem.okUrl.headers),videoFirstTmp.absolutePath)
        if (!downloadVideoAllOk) return

        // 2、截取第2秒的一帧作为封面
        val cmd = "-i \"" + mpdPath.absolutePath + "\" -ss 00:00:02 -vframes 1 \"" + saveVideoPath + "\""
        val session = FFmpegKit.execute(cmd)

        if (!ReturnCode.isSuccess(session.returnCode)) {
            // On cancel or failure the command and session state are logged and thumbPath is left
            // unchanged.
            if (ReturnCode.isCancel(session.returnCode)) {
                RR.e("MPD.FFmpegKit:取消thumbVideo")
            } else {
                RR.e("错误的cmd:$cmd")
                RR.e("mpd获取截图失败[" + mpdVideoItem.quality + "]【" + mpdVideoItem.videoRepresentation?.format?.bitrate + "】")
                RR.e(String.format(
                    "Command failed with state %s and rc %s.%s",
                    session.state, session.returnCode, session.failStackTrace))
            }
        } else {
            RR.i("mpd获取截图成功【" + mpdVideoItem.quality + "】" + mpdVideoItem.okUrl.url)
            val file = File(saveVideoPath)
            // thumbPath is set only when FFmpeg actually produced the file.
            if (file.exists()) {
                withMain {
                    mpdVideoItem.thumbPath = saveVideoPath
                }
            }
        }
    }
}
