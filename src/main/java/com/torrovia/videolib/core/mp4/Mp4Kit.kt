/*
 * Works out the duration, height and size of a remote media URL, and whether it holds video and
 * audio, using one of two routes. One route runs ffprobe directly on the URL. The other downloads
 * a growing prefix of the file over HTTP and runs ffprobe on that local copy. getMp4Info picks the
 * route per host: a host recorded in useFfmpegHostMap tries its recorded route first, and an
 * unknown host races both routes and records the first one that returns a non-null result. Host
 * records live in memory and in a text file that initData reloads and syncUseFfmpegHostMapInfo
 * appends to under a mutex.
 */
package com.torrovia.videolib.core.mp4

import android.net.Uri
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.FFprobeSession
import com.arthenica.ffmpegkit.ReturnCode
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.generateMd5ThumbFile
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.StrKit
import com.torrovia.videolib.kit.encodeUrlSimple
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.io.File

object Mp4Kit {

    /**
     * Each line is "<host> <flag>", where only "1" means ffmpeg and any other second token means
     * HTTP. Lines that don't split into exactly two space-separated tokens are skipped, and a
     * later line for the same host overwrites an earlier one. A missing file leaves the map as it
     * is.
     */
    fun initData() {
        val dataF =  getInfoFile()
        if(dataF.exists()) {
            dataF.readLines().forEach {
                val insList = it.split(" ")
                if(insList.size == 2) {
                    val host = insList.first()
                    val isFfmpegGetSuccess = insList.last() == "1"
                    useFfmpegHostMap[host] = isFfmpegGetSuccess
                }
            }
        }
    }

    /**
     * key host
     * boolean true：用ffmpeg
     * boolean false:用http
     */
    var useFfmpegHostMap : MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Held only while syncUseFfmpegHostMapInfo checks the map and appends to the record file, so
     * concurrent appends run one at a time.
     */
    private val mutex = Mutex()

    private fun getInfoFile(): File {
        return DownloadEngine.cacheFolder.resolve("get_mp4_info_host.txt")
    }

    /**
     * Returns null at once when the URL has no host. For a host recorded as ffmpeg, HTTP is used
     * when the ffmpeg result is null or not isSuccess. For a host recorded as HTTP, ffmpeg is used
     * only when HTTP returns null. onFoundVideoForNoMp4Info goes only to the HTTP route.
     */
    suspend fun getMp4Info(
        okUrl: OkUrl,
        timeOutSecond: Int = 20,
        onFoundVideoForNoMp4Info : (suspend (VideoItem)->Unit)? = null
    ): Mp4Info? {
        val host = Uri.parse(okUrl.url).host?:return null
        return if(useFfmpegHostMap.containsKey(host)) {
            if(useFfmpegHostMap[host] == true) {
                RR.i("mp4 [根据记录]由Ffmpeg获取开始")
                val mm = getVideInfoFfmpeg(okUrl,timeOutSecond)
                if (mm != null) {
                    RR.i("mp4视频由ffmpeg获取成功")
                    if(!mm.isSuccess)
                        getVideoInfoHttp(okUrl, timeOutSecond, onFoundVideoForNoMp4Info)
                    else mm
                } else
                    getVideoInfoHttp(okUrl, timeOutSecond, onFoundVideoForNoMp4Info)
            } else {
                RR.i("mp4 [根据记录]由Http获取开始")
                val mm = getVideoInfoHttp(okUrl, timeOutSecond, onFoundVideoForNoMp4Info)
                if (mm != null) {
                    RR.i("mp4视频由http获取成功")
                    mm
                } else
                    getVideInfoFfmpeg(okUrl,timeOutSecond)
            }
        } else {
            // Both routes start concurrently, and select takes whichever finishes first. If that
            // result is null, the block waits for the other job and returns its result, which may
            // also be null, and nothing is recorded. Otherwise the other job is cancelled and the
            // host is recorded for the winning route; an ffmpeg result wins here whatever its
            // isSuccess.
            coroutineScope {

                val httpInfo = async { getVideoInfoHttp(okUrl, timeOutSecond, onFoundVideoForNoMp4Info) }
                val ffmpegInfo = async { getVideInfoFfmpeg(okUrl,timeOutSecond) }

                select<Mp4Info?> {
                    httpInfo.onAwait { s ->
                        if (s == null) ffmpegInfo.await() else {
                        ffmpegInfo.cancel()
                        // syncUseFfmpegHostMapInfo skips hosts already in the map, so it must run
                        // before the map entry is set; swapping these two lines would keep the
                        // host out of the record file.
                        syncUseFfmpegHostMapInfo(host, false)
                        useFfmpegHostMap[host] = false
                        RR.i("mp4 由Ffmpeg获取成功")
                        s
                        }
                    }

                    ffmpegInfo.onAwait { s ->
                        if (s == null) httpInfo.await() else {
                        httpInfo.cancel()
                        // Same order as in the HTTP branch: the file first, then the map.
                        syncUseFfmpegHostMapInfo(host, true)
                        useFfmpegHostMap[host] = true
                        RR.i("mp4 由Ffmpeg获取成功")
                        s
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends "<host> 1" for ffmpeg or "<host> 0" for HTTP, the format initData parses. It writes
     * nothing if the host is already in the map and never changes the map itself.
     */
    suspend fun syncUseFfmpegHostMapInfo(
        host : String,
        useFfmpeg : Boolean
    ) {
        mutex.withLock {
            if(useFfmpegHostMap.containsKey(host)) return
            val line = "$host ${if (useFfmpeg) "1" else "0"}"
            val dataF = getInfoFile()
            dataF.appendText("$line\n")
        }
    }


    /**
     * Returns null when the first response info is null, when a download round fails, or when no
     * round yields probe output.
     */
    internal suspend fun getVideoInfoHttp(
        okUrl: OkUrl,
        timeOutSecond: Int = 20,
        onFoundVideoForNoMp4Info : (suspend (VideoItem)->Unit)? = null
    ) : Mp4Info? {
        RR.i("getVideoInfoHttp:${okUrl.url}")


        val uri = Uri.parse(okUrl.url)

        // The temp file keeps the URL's extension when splitFileName finds one, and otherwise uses
        // ".mp4". The name joins a random string with the current time in milliseconds.
        val extFileFullPair = FileKit.splitFileName(uri.lastPathSegment.toString())
        val tmpFile = if (extFileFullPair != null) {
            DownloadEngine.cacheDelOnStart.resolve("${StrKit.generateRandomString()}_${System.currentTimeMillis()}.${extFileFullPair.second}")
        } else {
            DownloadEngine.cacheDelOnStart.resolve("${StrKit.generateRandomString()}_${System.currentTimeMillis()}.mp4")
        }


        // The info request passes true first and is repeated with false only when this one answers
        // with status 400 or above.
        var httpResponseInfo = HttpGetSuspend.getHttpResponseInfo(okUrl, true)

        if(httpResponseInfo != null) {
            val contentType = httpResponseInfo.contentType
            val contentEncoding = httpResponseInfo.contentEncoding
            val contentLength = httpResponseInfo.contentLength
            val contentRangeLong = httpResponseInfo.contentRangeLong?.third
            val code = httpResponseInfo.code
            RR.d("getVideoInfoHttp【true】:${contentType},${contentEncoding},${contentLength},contentRangeLong:${contentRangeLong},${code}")
            // When the content range reports a total above zero, the callback gets an Mp4VideoItem
            // that holds only that size, with duration and height 0, before any bytes are probed.
            // This happens even for an error status.
            httpResponseInfo.contentRangeLong?.third?.takeIf {
                it > 0
            }?.let { totalSize->
                val mm = Mp4Info(
                    0,0,totalSize, okUrl.url,
                    okUrl.headers
                )
                val videoItem = Mp4VideoItem(okUrl, mm)
                onFoundVideoForNoMp4Info?.invoke(videoItem)
            }
        }

        if (httpResponseInfo == null) {
            RR.d("getVideoInfoHttp[NULL]:获取失败")
            return null
        } else if (httpResponseInfo.code >= 400) {
            httpResponseInfo = HttpGetSuspend.getHttpResponseInfo(okUrl, false)
            if (httpResponseInfo != null) {
                RR.d("getVideoInfoHttp【false】:${httpResponseInfo.contentType},${httpResponseInfo.contentEncoding},${httpResponseInfo.contentLength},${httpResponseInfo.code}")
            }
        }

        // Falls back to 0 when the retry returned null or no length is known. A value of 0
        // disables both the clamp and the early break below, so all six rounds run.
        val mp4RealFileSize = httpResponseInfo?.realContentLength() ?: 0L

        // 每轮多下载 2MB，直到 ffprobe 能解析出信息
        val part = 2097152L
        // Each round re-requests from byte 0 to the next 2 MB boundary, so round n ends at
        // n*2097152-1, reaching 12 MB by round six. Example, for a 3,000,000-byte file: round one
        // ends at 2097151, and round two's 4194303 is clamped to 2999999, after which the loop
        // stops.
        for(index in 0 until 6) {
            val beginLongIfOne = part * index
            val endLong = (beginLongIfOne + part - 1).let {
                if (mp4RealFileSize == 0L || it < mp4RealFileSize - 1) {
                    it
                } else mp4RealFileSize - 1
            }

            val downloadAll = HttpGetSuspend.downloadAll(okUrl, tmpFile.absolutePath, 0, endLong)
            if (!downloadAll) {
                RR.e("getMp4InfoV2:启动第${index + 1}轮下载数据失败..")
                return null
            } else {
                // readMp4InfoUseFFProbe is called without a file size, so its result carries 0.
                // The size from the HTTP response replaces it here, and that size may itself be 0.
                val mm = readMp4InfoUseFFProbe(okUrl, timeOutSecond, tmpMp4File = tmpFile)
                if(mm != null) {
                    RR.d("getMp4InfoV2:启动第${index + 1}轮获取成功${okUrl.url}")
                    mm.fileSize = mp4RealFileSize
                    return mm


                } else {
                    val rr = tmpFile.length().toFileSizeStr()
                    RR.e("getMp4InfoV2[$rr]中的getUseFfprobe返回null:第${index + 1}轮获取..${okUrl.url}")
                    RR.e("临时文件:${tmpFile.absolutePath}")

                }

            }
            if(mp4RealFileSize != 0L && endLong == mp4RealFileSize - 1) break
        }


        return null

    }

    /**
     * Returns a cached result for the same URL first, rebuilt with the caller's current headers. A
     * timeout returns null with no retry. A failing return code retries once, and after the second
     * failure a response typed exactly "video/mp4" yields a fixed placeholder Mp4Info instead of
     * null.
     */
    private suspend fun getVideInfoFfmpeg(
        okUrl: OkUrl,
        timeOutSecond: Int = 20,
        newLineSeparator : String = "\r\n"
    ): Mp4Info? {
        RR.i("使用FFmpeg获取mp4信息")

        val httpUrlStr = okUrl.url

        val headers = okUrl.headers

        // 判断是否有缓存
        val getMp4InfoFolder =
            DownloadEngine.cacheDelOnStart.resolve("mp4Info").also { FileKit.mkdirsIfNotExist(it) }

        // The cache key is the md5 of the raw URL only, so different headers for the same URL hit
        // the same entry. If jsonToMp4Info returns null, probing goes ahead and later overwrites
        // the file.
        val mp4InfoFile = getMp4InfoFolder.resolve("${httpUrlStr.md5()}.txt")
        if (mp4InfoFile.exists()) {
            val mp4InfoTxt = mp4InfoFile.readText()

            Mp4Info.jsonToMp4Info(mp4InfoTxt, headers)?.let { mp4Info ->
                RR.d("缓存获取到mp4Info:${httpUrlStr}")
                return mp4Info
            }
        }


        // Headers are joined with a real CR/LF. If ffprobe fails, it is retried once with "\n".
        val headersStr = headers?.entries?.joinToString(newLineSeparator) { entry ->
            "${entry.key}: ${entry.value}"
        }

        val args = mutableListOf("-v", "error")
        if (headersStr != null) {
            args.add("-headers")
            args.add(headersStr)
        }
        // ffprobe gets the URL through encodeUrlSimple, while the cache key and the stored URL use
        // the raw string; cmd below is only used in the failure log.
        args.addAll(listOf("-show_entries", "format=duration,size", "-show_entries", "stream=width,height,codec_type", "-of", "json", "-i", httpUrlStr.encodeUrlSimple()))
        val cmd = args.joinToString(" ")
        // A timeout returns null at once, skipping the newline retry and the content-type check at
        // the end.
        val mediaInformationSession: FFprobeSession? = withTimeoutOrNull(timeOutSecond * 1000L) {
            FFprobeKit.executeWithArguments(args.toTypedArray())
        }
        if(mediaInformationSession == null) {
            return null
        }
        val returnCode = mediaInformationSession.returnCode

        if(ReturnCode.isSuccess(returnCode)) {
            val output = mediaInformationSession.output
            val jsonObject = try {
                // Null output parses as an empty object, which gives zero duration, size and
                // height with isVideo and hasAudio false. Only malformed text returns null.
                JSONObject(output ?: "{}")
            } catch (e: Exception) {
                e.printStackTrace()
                RR.e("错误:$output")
                null
            } ?: return null

            val formatObj = jsonObject.optJSONObject("format")
            val durationSecondFloat = formatObj?.optDouble("duration")
            val realFileSize = formatObj?.optLong("size")

            var width : Int? = null
            var height : Int? = null
            var hasAudio = false
            val array = jsonObject.optJSONArray("streams")
            // Any audio stream sets hasAudio. Width and height are overwritten for each video
            // stream, so the last one listed decides. optInt gives 0 for a missing field, and a
            // width of 0 counts as not video.
            for(i in 0 until (array?.length()?:0)){
                val obj = array?.optJSONObject(i)
                if(obj?.optString("codec_type") == "audio") {
                    hasAudio = true
                } else if(obj?.optString("codec_type") == "video"){
                    width = obj?.optInt("width")
                    height = obj?.optInt("height")
                }
            }

            val isVideo = width != null && width != 0
            // Duration is truncated to whole seconds here, so 12.9 becomes 12; the unrounded value
            // goes into durationSecondDouble right after.
            val mp4Info =  Mp4Info(
                (durationSecondFloat?.toLong())?:0L,
                height?:0,
                realFileSize?:0,
                httpUrlStr,
                headers,
                false,
                isVideo || hasAudio,
                isVideo,
                hasAudio
            )

            mp4Info.durationSecondDouble = durationSecondFloat?:0.0




            // A failed cache write is only printed, and the probed result is still returned.
            try {
                val jsonStr = mp4Info.mp4InfoToJSONObject().toString()
                mp4InfoFile.writeText(jsonStr)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return mp4Info

        } else {

            // This recursion runs at most once, because the retry passes "\n" and that takes the
            // else branch.
            if(newLineSeparator == "\r\n") {
                return getVideInfoFfmpeg(okUrl,timeOutSecond,"\n")
            } else {
                RR.e("FFmpegKit 获取Mp4视频信息失败output：${mediaInformationSession.output}")
                RR.e("FFmpegKit CMD${cmd}")
                RR.e("FFmpegKit allLogsAsString：${mediaInformationSession.allLogsAsString}")
            }
        }




        // Reached only after the "\n" retry also failed. A second info request checks the content
        // type, and the returned placeholder is non-null, so getMp4Info treats it as a found
        // result.
        val httpInfo = HttpGetSuspend.getHttpResponseInfo(okUrl, true)
        if(httpInfo?.contentType == "video/mp4") {
            RR.e("getMp4InfoUseFFProbe获取MP4 INFO失败,是Small Mp4文件")
            return Mp4Info(1,2,3, okUrl.url, okUrl.headers,true,false)
        }


        return null
    }


    /**
     * Parses the same entries and streams as getVideInfoFfmpeg, but has no result cache and no
     * retry. A timeout, a failing return code or malformed output gives null, which makes
     * getVideoInfoHttp download a bigger prefix.
     */
    private suspend fun readMp4InfoUseFFProbe(
        okUrl: OkUrl,
        timeOutSecond: Int,
        tmpMp4File: File,
        fileSize : Long = 0,

    ) : Mp4Info? {

        val headers = okUrl.headers

        val headersStr = headers?.entries?.joinToString("\r\n") { entry ->
            "${entry.key}: ${entry.value}"
        }

        val args = arrayOf(
            "-v", "error",
            "-headers", headersStr.toString(),
            "-show_entries", "format=duration,size",
            "-show_entries", "stream=width,height,codec_type",
            "-of", "json",
            "-i", tmpMp4File.absolutePath
        )
        val cmd = args.joinToString(" ")
        val mediaInformationSession: FFprobeSession? = withTimeoutOrNull(timeOutSecond * 1000L) {
            FFprobeKit.executeWithArguments(args)
        }
        if(mediaInformationSession == null) {
            RR.e("FFprobeKit.execute(command)超时:$cmd")
            return null
        }
        val returnCode = mediaInformationSession.returnCode
        if (ReturnCode.isSuccess(returnCode)) {

            val output = mediaInformationSession.output
            val jsonObject = try {
                JSONObject(output ?: "{}")
            } catch (e: Exception) {
                e.printStackTrace()
                RR.e("错误:$output")
                null
            }?:return null

            val formatObj = jsonObject.optJSONObject("format")
            val durationSecondFloat = formatObj?.optDouble("duration")
            val realFileSize = fileSize



            if(realFileSize == 0L) {
                HttpGetSuspend.getHttpResponseInfo(okUrl, true)
            }

            var width : Int? = null
            var height : Int? = null

            var hasAudio = false

            val array = jsonObject.optJSONArray("streams")
            for(i in 0 until (array?.length()?:0)){
                val obj = array?.optJSONObject(i)
                if(obj?.optString("codec_type") == "audio") {
                    hasAudio = true
                } else if(obj?.optString("codec_type") == "video"){
                    width = obj?.optInt("width")
                    height = obj?.optInt("height")
                }
            }

            val isVideo = width != null && width != 0
            // An existing md5 thumbnail for the URL counts as success without rendering again.
            // Otherwise VideoThumbKit renders one from the partial temp file.
            val thumbSuccess = if(okUrl.generateMd5ThumbFile().exists()) true else {
                VideoThumbKit.thumbVideo(tmpMp4File.absolutePath, okUrl.generateMd5ThumbFile().absolutePath)
            }


            val mp4Info =  Mp4Info(
                (durationSecondFloat?.toLong())?:0L,
                height?:0,
                realFileSize,
                okUrl.url,
                headers,
                false,
                isVideo || hasAudio,
                isVideo,
                hasAudio
            )

            // thumbPath is set only when thumbnailing reported success and the file actually
            // exists, and the assignment runs through withMain.
            if(thumbSuccess && okUrl.generateMd5ThumbFile().exists()) {
                withMain {
                    mp4Info.thumbPath = okUrl.generateMd5ThumbFile().absolutePath
                }

            }


            return mp4Info

        }

        return null
    }

}
