/*
 * Downloads an HLS (m3u8) stream into a local directory so it can be played offline. A call to
 * download either takes a master playlist, fetching the selected video, audio and subtitle tracks
 * in that order, or takes a single media playlist. For each track it fetches the encryption keys,
 * the init maps and the segments, then writes a rewritten playlist whose URIs point into the
 * tsFile folder. For a master playlist it then writes a reduced master.m3u8 that references only
 * the generated index files. Files already on disk are skipped, so calling it again resumes; on
 * failure the last HTTP code is left in StopFlag.errHttpCode for the retry path.
 */
package com.torrovia.videolib.core.m3u8

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.m3u8.baseparse.IndexParser
import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit
import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.core.m3u8.videoitem.M3u8AudioItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8HttpKit
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8SubTitleItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.ext.md5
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
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: everything is passed in or read back from files in the download
 * directory.
 */
object M3u8Downloader {
    /**
     * 原始master.m3u8文件
     */
    const val ORI_MASTER_FILE_NAME = "ori_master.m3u8"
    /**
     * 原始视频轨道、音频轨道、字幕轨道
     */
    const val ORI_VIDEO_FILE_NAME = "ori_index_v.m3u8"
    const val ORI_AUDIO_FILE_NAME = "ori_index_a.m3u8"
    const val ORI_SUBTITLE_FILE_NAME = "ori_index_s.m3u8"

    /**
     * ts文件夹
     */
    const val TS_FILE_NAME = "tsFile"

    /**
     * 生成的文件名，包括下载目录中
     */
    const val VIDEO_FILE_NAME = "index_v.m3u8"
    const val AUDIO_FILE_NAME = "index_a.m3u8"
    const val SUBTITLE_FILE_NAME = "index_s.m3u8"
    const val MASTER_FILE_NAME = "master.m3u8"


    /**
     * Returns false for any item type other than MasterVideoItem or M3u8IndexVideoItem; only the
     * master path logs the elapsed seconds.
     */
    suspend fun download(
        videoItem: VideoItem,
        downloadDir: File,
        stopFlag: StopFlag,
        isRetry: Boolean,
        preHttpCode : Int,
        tick: suspend (DownloadProgress) -> Unit,
    ): Boolean {
        when (videoItem) {
            is MasterVideoItem -> {
                val startTime = System.currentTimeMillis()
                val download = downloadMaster(
                    videoItem, downloadDir = downloadDir, stopFlag, tick = tick,
                    isRetry = isRetry,preHttpCode = preHttpCode
                )
                val endTime = System.currentTimeMillis()
                RR.i("下载用时:${(endTime - startTime) / 1000}秒")
                return download
            }

            is M3u8IndexVideoItem -> {
                return downloadVideo(videoItem, downloadDir, stopFlag, tick = tick,
                    isRetry = isRetry,preHttpCode = preHttpCode)
            }

            else -> {
                return false
            }
        }

    }

    /**
     * Order matters: sureMasterFileExist must run first because it loads the audio and subtitle
     * playlists. downloadAudio and downloadSubtitle quietly succeed when no playlist is loaded.
     */
    private suspend fun downloadMaster(
        masterVideoItem: MasterVideoItem, downloadDir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        isRetry: Boolean,
        preHttpCode : Int
    ): Boolean {
        // Fails the whole download if the selected audio or subtitle playlist can't be fetched.
        if (!sureMasterFileExist(masterVideoItem, downloadDir)) {
            return false
        }
        val selectVideo = masterVideoItem.selectVideo
        if (selectVideo == null) {
            return false
        }
        if (!downloadVideo(
                selectVideo as M3u8IndexVideoItem,
                downloadDir,
                stopFlag,
                isRetry = isRetry,preHttpCode = preHttpCode,
                tick
            )
        ) {
            RR.e("downloadMaster视频轨道下载失败")
            return false
        }
        if (!downloadAudio(masterVideoItem, downloadDir, stopFlag, tick, isRetry,preHttpCode)) {
            RR.e("downloadMaster音频轨道下载失败")
            return false
        }
        if (!downloadSubtitle(masterVideoItem, downloadDir, stopFlag, tick, isRetry, preHttpCode)) {
            RR.e("downloadMaster字幕轨道下载失败")
            return false
        }

        //创建使用的m3u8
        val videoStreamInf =
            masterVideoItem.master.xStreamInfList.getOrNull(masterVideoItem.videoIndex)
        val selectVideoMasterUri = videoStreamInf?.uri
        if (selectVideoMasterUri == null) {
            RR.e("downloadMaster找不到视频的videoUriOnMaster")
            return false
        }
        // Despite the variable names, these hold the selected audio and subtitle URIs exactly as
        // they appear in the master, or null when no track is selected.
        val selectAudioDuration = masterVideoItem.selectAudio?.let { (it as M3u8AudioItem).media.uri }
        val selectSubtitleDuration = masterVideoItem.selectSubtitle?.let { (it as M3u8SubTitleItem).media.uri }
        val m3u8File = createMaster(
            masterVideoItem.master.masterText,
            videoUriOnMaster = selectVideoMasterUri,
            selectAudioDuration,
            selectSubtitleDuration
        )
        // Written only after every track succeeded, so the existence of master.m3u8 means all
        // selected tracks are complete.
        downloadDir.resolve(MASTER_FILE_NAME).writeText(m3u8File)
        return true
    }

    /**
     * 写入原始的master、视频、音频、字幕m3u8文件；音频或字幕的m3u8缺失时先获取，获取失败返回false。
     */
    private suspend fun sureMasterFileExist(masterVideoItem: MasterVideoItem, downloadDir: File): Boolean {
        // Raw copies of the playlists are kept beside the download so a later run can reparse the
        // same text instead of refetching.
        val masterFile = downloadDir.resolve(ORI_MASTER_FILE_NAME)
        val videoFile = downloadDir.resolve(ORI_VIDEO_FILE_NAME)
        if (!masterFile.exists()) {
            //第一步：写入ORI_MASTER_FILE文件
            masterFile.writeText(masterVideoItem.master.masterText)
        }
        if (!videoFile.exists()) {
            // The video playlist is copied only if it was already parsed; nothing is fetched for
            // it here.
            masterVideoItem.childVideoList?.getOrNull(masterVideoItem.videoIndex)?.let {
                if (it is M3u8IndexVideoItem) {
                    it.m3u8?.text?.let { text -> videoFile.writeText(text) }
                }
            }
        }
        val audioTrackList = masterVideoItem.childAudioList
        if (audioTrackList != null) {
            //表示有音轨
            val audioFile = downloadDir.resolve(ORI_AUDIO_FILE_NAME)
            val selectAudio = audioTrackList.getOrNull(masterVideoItem.audioIndex)
            if (selectAudio is M3u8AudioItem) {
                // A saved copy takes priority over a fetched one, so a resumed run keeps the same
                // segment list and numbering as the files already in tsFile.
                if (audioFile.exists()) {
                    selectAudio.m3u8 = IndexParser.parse(audioFile.readText())
                } else {
                    // Fetches only when no playlist is attached yet; a null result aborts with
                    // false.
                    if (selectAudio.m3u8 == null) {
                        selectAudio.m3u8 = M3u8HttpKit.getM3u8(
                            selectAudio.okUrl,
                            localCache = audioFile
                        ) ?: return false
                    }
                    selectAudio.m3u8?.let { audioFile.writeText(it.text) }
                }
            }
        }
        val subtitleList = masterVideoItem.childSubtitleList
        if (subtitleList != null) {
            val subtitleFile = downloadDir.resolve(ORI_SUBTITLE_FILE_NAME)
            val selectSubtitle = subtitleList.getOrNull(masterVideoItem.subtitleIndex)
            // Same load-or-fetch rule as the audio track; a missing or non-M3u8SubTitleItem
            // selection is simply skipped.
            if (selectSubtitle is M3u8SubTitleItem) {
                if (subtitleFile.exists()) {
                    selectSubtitle.m3u8 = IndexParser.parse(subtitleFile.readText())
                } else {
                    if (selectSubtitle.m3u8 == null) {
                        selectSubtitle.m3u8 = M3u8HttpKit.getM3u8(
                            selectSubtitle.okUrl,
                            localCache = subtitleFile
                        ) ?: return false
                    }
                    selectSubtitle.m3u8?.let { subtitleFile.writeText(it.text) }
                }
            }

        }
        return true
    }

    private suspend fun downloadVideo(
        m3u8IndexVideoItem: M3u8IndexVideoItem,
        downloadDir: File,
        stopFlag: StopFlag,
        isRetry: Boolean,
        preHttpCode : Int,
        tick: suspend (DownloadProgress) -> Unit
    ): Boolean {
        // Uses the playlist already attached to the item when there is one; otherwise fetches and
        // parses it and attaches it, so later calls reuse it.
        val videoM3u8 = m3u8IndexVideoItem.m3u8
        if (videoM3u8 != null) {
            return download(
                videoM3u8,
                m3u8IndexVideoItem.okUrl,
                downloadDir,
                stopFlag,
                tick = tick,
                MediaType.VIDEO,isRetry,
                preHttpCode = preHttpCode
            )
        }
        val m3u8Resp =
            HttpGetSuspend.getText(m3u8IndexVideoItem.okUrl)
        val m3u8Text = m3u8Resp?.respText
        val m3u8 = m3u8Text?.let { IndexParser.parse(it) }
        // Either a failed request or text that IndexParser rejects ends up here.
        if (m3u8 == null) {
            RR.e("downloadVideo。m3u8==null")
            RR.e("url:${m3u8IndexVideoItem.okUrl.url}")
            return false
        }
        m3u8IndexVideoItem.m3u8 = m3u8
        return download(
            m3u8,
            m3u8IndexVideoItem.okUrl,
            downloadDir,
            stopFlag,
            tick = tick,
            MediaType.VIDEO,isRetry,
            preHttpCode = preHttpCode
        )
    }


    /**
     * Returns true when no audio track is selected or its playlist isn't loaded, so a master
     * without audio still succeeds.
     */
    private suspend fun downloadAudio(
        masterVideoItem: MasterVideoItem, downloadDir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        isRetry: Boolean,
        preHttpCode : Int
    ): Boolean {
        val selectAudioTrack = masterVideoItem.selectAudio
        if (selectAudioTrack != null) {
            // The selection is expected to be an M3u8AudioItem; any other type fails the download.
            if (selectAudioTrack !is M3u8AudioItem) {
                RR.e("不可能事件！！！！！")
                return false
            }
            val audioM3u8 = selectAudioTrack.m3u8
            if (audioM3u8 != null) {
                return download(
                    audioM3u8,
                    selectAudioTrack.okUrl,
                    downloadDir,
                    stopFlag,
                    tick = tick,
                    MediaType.AUDIO,
                    isRetry = isRetry,
                    preHttpCode = preHttpCode
                )
            }
        }
        return true
    }

    /**
     * Mirrors downloadAudio for the selected subtitle track, with MediaType.SUBTITLE deciding the
     * generated file name.
     */
    private suspend fun downloadSubtitle(
        masterVideoItem: MasterVideoItem,
        downloadDir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        isRetry: Boolean, preHttpCode: Int
    ): Boolean {
        val selectSubtitle = masterVideoItem.selectSubtitle
        if (selectSubtitle != null) {
            if (selectSubtitle !is M3u8SubTitleItem) {
                RR.e("不可能事件！！！！！")
                return false
            }
            val subtitleM3u8 = selectSubtitle.m3u8
            if (subtitleM3u8 != null) {
                return download(
                    subtitleM3u8,
                    selectSubtitle.okUrl,
                    downloadDir,
                    stopFlag,
                    tick = tick,
                    MediaType.SUBTITLE,
                    isRetry = isRetry,
                    preHttpCode = preHttpCode
                )
            }
        }
        return true
    }


    /**
     * 下载key、map和ts文件，成功后生成对应的m3u8文件
     */
    suspend fun download(
        m3u8: M3u8,
        okUrl: OkUrl,
        dir: File,
        stopFlag: StopFlag,
        tick: suspend (DownloadProgress) -> Unit,
        mediaType: MediaType,
        isRetry: Boolean,
        preHttpCode : Int
    ): Boolean {

        // Returns false on an empty playlist, which also keeps the progress ratio below from
        // dividing by zero.
        val m3u8InfList = m3u8.extInfList
        if (m3u8InfList.isEmpty()) return false

        //下载key
        if (!downloadKey(m3u8, okUrl, dir)) {
            RR.e("下载Key失败")
            return false
        }
        if (!downloadXMap(m3u8, okUrl, dir)) {
            RR.e("下载Map失败")
            return false
        }
        //下载tsUrl
        val scope = CoroutineScope(coroutineContext)
        //已下载
        val downloaded = AtomicInteger()
        //已下载总字节
        val downloadedByte = AtomicLong(0)
        // Only the ticker coroutine touches this, so a plain var is enough.
        var lastDownloadedByte = 0L
        // Reports once per second. Speed is the byte growth since the previous tick, and progress
        // is the fraction of segments done; for example, 30 of 120 segments gives 0.25.
        val job1 = scope.launch(Dispatchers.Default) {
            while (isActive) {
                val downloadedByteV = downloadedByte.get()
                val downloadedBytePerSecond = downloadedByteV - lastDownloadedByte
                val downloadProgress = downloaded.get() * 1F / m3u8InfList.size
                tick.invoke(
                    DownloadProgress(
                        0L,
                        downloadedByteV,
                        speed = downloadedBytePerSecond,
                        downloadProgress,
                        mediaType
                    )
                )
                lastDownloadedByte = downloadedByteV
                delay(1000L)
            }
        }
        var isSuccess = true
        //理应获取到自己的错误码
        var errHttpCode : Int = 200
        // A retry after 503 or 429 runs all segments in one coroutine, one at a time. Otherwise
        // the list is split by splitIntoN(6) and each piece gets its own IO coroutine.
        val pieces = if(isRetry && (preHttpCode == 503 || preHttpCode == 429)){
            RR.e("重试开始，使用单线程。。")
            listOf(m3u8InfList)
        }else{
            m3u8InfList.splitIntoN(6)
        }
        pieces.map {
            scope.launch(Dispatchers.IO) {
                for (ext in it) {
                    // Once any worker fails, the others stop at their next segment instead of
                    // fetching more.
                    if (!isSuccess) break
                    if (stopFlag.isStop) {
                        isSuccess = false
                        break
                    }
                    val tsDir = dir.resolve(TS_FILE_NAME)
                    FileKit.mkdirsIfNotExist(tsDir)
                    // The name is the media prefix, the segment index and the playlist's
                    // extension, e.g. index 3 with extension ts gives <prefix>_3.ts.
                    // createM3u8File must produce the same names.
                    val fileName = "${mediaType.fileName}_${ext.index}.${m3u8.extensionName}"
                    val localFile = tsDir.resolve(fileName)
                    // A segment already on disk counts as done and its size is added to the
                    // totals, which is what lets a rerun resume.
                    if (localFile.exists()) {
                        //加入进度
                        downloadedByte.addAndGet(localFile.length())
                        downloaded.incrementAndGet()
                        continue
                    }
                    try {
                        val fullTsUrl = ext.getFullUrl(okUrl.url)
                        if (fullTsUrl == null) {
                            RR.e("m3u8中途下载失败")
                            isSuccess = false
                        } else {
                            // Each segment is requested with the playlist's headers, and any byte
                            // range on the entry is passed along.
                            val subOkUrl = OkUrl(fullTsUrl, okUrl.headers)
                            val success =
                                HttpGetSuspend.downloadAllUseTmp(
                                    subOkUrl,
                                    localFile.absolutePath,
                                    ext.httpStartRange(),
                                    ext.httpEndRange(),
                                    stopFlag,
                                    downloadAtomicLong = downloadedByte
                                )
                            if (!success){
                                // Remembers the failing response code so it can be handed back
                                // through stopFlag for the retry decision.
                                errHttpCode = subOkUrl.respCode
                            }
                            if (success) {
                                downloaded.incrementAndGet()
                            } else {
                                RR.e("m3u8中途下载失败")
                                isSuccess = false
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isSuccess = false
                    }
                }
            }
        }.joinAll()
        // The ticker loops forever, so it must be cancelled after the workers finish, or the
        // caller's job would never complete.
        job1.cancelAndJoin()
        val indexFileName = when (mediaType) {
            MediaType.VIDEO -> VIDEO_FILE_NAME
            MediaType.AUDIO -> AUDIO_FILE_NAME
            MediaType.SUBTITLE -> SUBTITLE_FILE_NAME
        }
        RR.i("m3u8下载到这:$isSuccess")
        // On success the result becomes whether the local index playlist could be written; on
        // failure the last HTTP error code is stored for the caller.
        isSuccess = if(isSuccess){
             createM3u8File(okUrl,m3u8, dir, indexFileName, mediaType.fileName)
        }else{
            // 可以找到，传递给外面的里，重试需要使用。
            stopFlag.errHttpCode = errHttpCode
            isSuccess
        }

        RR.i("m3u8下载到这createM3u8File:$isSuccess")
        return isSuccess

    }


    /**
     * 下载m3u8中的EXT-X-KEY文件到tsFile目录，文件名为完整url的md5。
     */
    private suspend fun downloadKey(
        m3u8Item: M3u8,
        okUrl: OkUrl,
        dir: File
    ): Boolean {
        // Each key is saved as the MD5 of its absolute URL plus .key. createM3u8File derives the
        // same name when it rewrites the key URIs.
        val tsDir = dir.resolve(TS_FILE_NAME)
        FileKit.mkdirsIfNotExist(tsDir)
        val key = m3u8Item.xKeyList
        for (xKeyV2 in key) {
            // A key URI that can't be resolved against the playlist URL is skipped rather than
            // treated as an error.
            val fullKeyUrl =
                M3u8ParseKit.getFullUrl(okUrl.url, xKeyV2.uri)
                    ?: continue
            val localKeyFile = tsDir.resolve(fullKeyUrl.md5() + ".key")
            // Keys already present are not fetched again; a failed fetch aborts the whole track.
            if (!localKeyFile.exists()) {
                val subOkUrl = OkUrl(fullKeyUrl, okUrl.headers)
                val localCacheCrt =
                    M3u8HttpKit.getM3u8Key(subOkUrl) ?: return false
                //复制到tsFile目录
                File(localCacheCrt).copyTo(localKeyFile, true)
            }

        }
        return true
    }
    private suspend fun downloadXMap(
        m3u8: M3u8,
        okUrl: OkUrl,
        dir: File
    ): Boolean {
        val tsDir = dir.resolve(TS_FILE_NAME)
        FileKit.mkdirsIfNotExist(tsDir)
        val key = m3u8.xMapList
        for (xMapKey in key) {
            // The file extension comes from the map URI, falling back to mp4, so the saved init
            // segment keeps a recognisable type.
            val suffix = FileKit.getFileExtension(xMapKey.uri,"mp4")
            val fullKeyUrl =
                M3u8ParseKit.getFullUrl(okUrl.url, xMapKey.uri)
                    ?: continue
            val localKeyFile = tsDir.resolve("${fullKeyUrl.md5()}.$suffix")
            if (!localKeyFile.exists()) {
                val subOkUrl = OkUrl(fullKeyUrl, okUrl.headers)
                // The map's byte range is requested here, so the local file holds just that slice;
                // this is why the BYTERANGE attributes are later removed.
                val localCacheCrt =
                    M3u8HttpKit.getM3u8Map(
                        subOkUrl,
                        xMapKey.httpStartRange(),
                        xMapKey.httpEndRange()
                    ) ?: return false
                //复制到tsFile目录
                File(localCacheCrt).copyTo(localKeyFile, true)
            }

        }
        return true
    }

    /**
     * 删除所有的" byterange"
     */
    private fun removeByteRange(m3uText:String):String{
        // First removes ,BYTERANGE="..." attributes inside tags such as EXT-X-MAP, then drops
        // whole #EXT-X-BYTERANGE lines. Every ranged piece now lives in its own file, so the
        // ranges would be wrong against the local copies.
        var newText = m3uText.replace(Regex(""",BYTERANGE="[^"]+""""),"")
        var newText2 = ""
        newText.lines().forEach {
            if(!it.startsWith("#EXT-X-BYTERANGE:")){
            newText2 += it + "\n"
            }
        }
       return newText2
    }


    /**
     * 读取 m3u8.text
     * m3u8FileName : 比如 index_v.m3u8,index_a.m3u8,index_s.m3u8
     * namePreFix ：ts文件名前缀，后接 _序号
     */
    private fun createM3u8File(
        okUrl: OkUrl,
        m3u8: M3u8,
        dir: File,
        m3u8FileName: String,
        namePreFix: String
    ): Boolean {

        val m3u8File = dir.resolve(m3u8FileName)
        //去掉BYTERANGE，key和map的uri替换为本地文件
        var m3uText = removeByteRange(m3u8.text)
        val xKeyList = m3u8.xKeyList
        val xMapList = m3u8.xMapList
        xKeyList.forEach {
            val fullKeyUrl =
                M3u8ParseKit.getFullUrl(okUrl.url, it.uri)
            val keyFileNameTmp = "${fullKeyUrl?.md5()}.key"
            // Only quoted occurrences of the original URI are replaced, e.g. "k1.key" becomes
            // "tsFile/<md5>.key".
            val keyUriOld = "\"${it.uri}\""
            val keyUriNew = "\"tsFile/$keyFileNameTmp\""
            m3uText = m3uText.replace(keyUriOld, keyUriNew)
        }
        // Map URIs are rewritten with the same MD5-plus-extension rule that downloadXMap used when
        // saving them.
        xMapList.forEach {
            val suffix = FileKit.getFileExtension(it.uri,"mp4")
            val fullKeyUrl =
                M3u8ParseKit.getFullUrl(okUrl.url, it.uri)
            val keyFileNameTmp = "${fullKeyUrl?.md5()}.$suffix"
            val keyUriOld = "\"${it.uri}\""
            val keyUriNew = "\"tsFile/$keyFileNameTmp\""
            m3uText = m3uText.replace(keyUriOld, keyUriNew)
        }

        var newM3u8Text = ""
        //添加文件名
        var lineTemp = ""
        // Counts #EXTINF lines from 0. It must match the ext.index values used when the segments
        // were saved, or the playlist would point at the wrong files.
        var index = 0
        // Blank lines are dropped. Each #EXTINF is copied and followed by its local segment path,
        // and the line right after it (the original segment URI) is skipped through lineTemp.
        m3uText.lines().forEach {
            val ext = it
            //空行
            if (ext.isBlank()){
                return@forEach
            }else if(ext.startsWith("#EXTINF")){
                val tsFileName = "${namePreFix}_${index}.${m3u8.extensionName}"
                newM3u8Text += ext + "\n"
                newM3u8Text += "tsFile/$tsFileName" + "\n"
                index += 1
            }else if(lineTemp.startsWith("#EXTINF")){
                //跳过原始的ts地址行
            }else{
                newM3u8Text +=  ext + "\n"
            }
            lineTemp = ext
        }
        m3u8File.writeText(newM3u8Text)
        // Reports success by checking that the index file now exists.
        return m3u8File.exists()
    }


    /**
     * 视频ID 关联4个
     * 1.一个master.m3u8文件
     * 2.一个：index_v.m3u8文件
     * 3.0个：index_a.m3u8文件 或 1个：index_a.m3u8文件
     * 4.0个：index_s.m3u8文件 或 1个：index_s.m3u8文件
     */
    private fun createMaster(
        m3u8TextMaster: String,
        videoUriOnMaster: String,// 有视频轨道，就一定有这个Uri
        audioUriOnMaster: String?,
        subtitleUriOnMaster: String?,
    ): String {
        var resultMasterText = ""
        // Trimmed first so a trailing newline doesn't produce an empty final line.
        val linesMaster = m3u8TextMaster.trim().lines()
        var hadEXTStreamINF = -1
        for (i in linesMaster.indices) {
            val line = linesMaster[i]
            // hadEXTStreamINF marks the URI line after a #EXT-X-STREAM-INF, which has already been
            // handled.
            if (hadEXTStreamINF == i) continue
            // I-frame variant lines are dropped, since no I-frame playlist is downloaded.
            if (line.startsWith("#EXT-X-I-FRAME-STREAM-INF")) continue
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                hadEXTStreamINF = i + 1
                val next = linesMaster[i + 1]
                // Only the variant whose URI matches the downloaded one is kept, with its URI
                // replaced by index_v.m3u8; every other variant disappears.
                if (next == videoUriOnMaster) {
                    resultMasterText += """$line
$VIDEO_FILE_NAME
"""
                }
                continue
            }
            // Audio media lines are kept only when they contain the selected URI. That line is
            // made the default and its quoted URI is pointed at index_a.m3u8.
            if (line.contains("TYPE=AUDIO")) {
                //EXT-X-MEDIA 音频   EXT-X-I-FRAME-STREAM-INF 视频
                if (audioUriOnMaster != null && line.contains(audioUriOnMaster)) {
                    val YESNO = replaceDefaultYesNo(line)
                    val newLine = YESNO.replaceFirst("\"$audioUriOnMaster\"", "\"$AUDIO_FILE_NAME\"")
                    resultMasterText += """${newLine}
"""
                }
                continue

            }
            // Subtitle media lines follow the same rule, pointing at index_s.m3u8.
            if (line.contains("TYPE=SUBTITLES")) {
                if (subtitleUriOnMaster != null && line.contains(subtitleUriOnMaster)) {
                    val YESNO = replaceDefaultYesNo(line)
                    val newLine =
                        YESNO.replaceFirst("\"$subtitleUriOnMaster\"", "\"$SUBTITLE_FILE_NAME\"")
                    resultMasterText += """${newLine}
"""
                }
                continue
            }
            // Every other line, such as #EXTM3U or version tags, is copied unchanged.
            resultMasterText += """$line
"""
        }


        return resultMasterText
    }

    /**
     * Keeps DEFAULT=YES unchanged, flips DEFAULT=NO to YES, and otherwise appends the attribute.
     * For example, TYPE=AUDIO,URI="a.m3u8" becomes TYPE=AUDIO,URI="a.m3u8",DEFAULT=YES.
     */
    private fun replaceDefaultYesNo(line: String): String {
        if (line.contains("DEFAULT=YES")) {
            return line
        }
        if (line.contains("DEFAULT=NO")) {
            return line.replaceFirst("DEFAULT=NO", "DEFAULT=YES")
        }
        // Avoids a doubled comma when the line already ends with one.
        val newLine =
            if (line.endsWith(",")) line else "$line,"
        return newLine + "DEFAULT=YES"
    }

}
