/*
 * Models a detected or downloaded video as Compose-observable state and persists it to disk. Each
 * instance holds its naming sources, thumbnail, size, duration, selection indices into optional
 * child video, audio and subtitle lists, and StateFlows that track download status.
 * `updateBaseInfo` writes a `videoItem.json` into a folder under a mutex, `savePlayPos` writes
 * `play_pos.txt`, and the companion's `toVideoItem` reads both back. On reload, the type-specific
 * subclass is rebuilt first, then its state is restored on the main thread. Many operations act on
 * the selected child rather than the item itself, through `selectVideo` and
 * `getDownloadVideoItem`.
 */
package com.torrovia.videolib.core.videoitem

import android.net.Uri
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.common.CommonVideoItem
import com.torrovia.videolib.core.m3u8.model.ExtInf
import com.torrovia.videolib.core.m3u8.videoitem.InfoToM3u8VideoItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8AudioItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8SubTitleItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.mp4.Mp4Info
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.mpd.MpdDownloader
import com.torrovia.videolib.core.mpd.MpdParser
import com.torrovia.videolib.core.mpd.MpdVideoItem
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.task.DownloadOptions
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.VideoBase
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base for every video type; when `childVideoList` is set, this item acts as a container, and
 * `videoIndex`, `audioIndex` and `subtitleIndex` pick entries out of the child lists.
 */
abstract class VideoItem(okUrl: OkUrl) : FoundItem(okUrl) {
    abstract var videoType:VideoType

    companion object{
        const val VIDEO_ITEM_JSON_FILENAME = "videoItem.json"
        const val VIDEO_ITEM_PLAY_POS_FILENAME = "play_pos.txt"
        /**
         * Resolves the per-download folder named by the id and creates it if missing, so even
         * read-only callers leave an empty directory behind.
         */
        fun getDownloadDir(downloadIdStr: String): File {
            val folder = DownloadEngine.downloadFolder.resolve(downloadIdStr)
            FileKit.mkdirsIfNotExist(folder)
            return folder
        }

        suspend fun toVideoItemForDownload(
            downloadId: Long,
            name: String,
            folderState: FolderState,
            location: DownloadLocation?,
            downloadingTask: DownloadingTask? = null
        ): VideoItem? {
            var mDownloadingTask = downloadingTask
            try {
                val folder = getDownloadDir(downloadId.toString())

                val videoItem = toVideoItem(folder)
                if (videoItem != null) {
                    if (mDownloadingTask == null) {
                        mDownloadingTask = DownloadingTask.toDownloadingTask(downloadId)
                        if (mDownloadingTask == null) {
                            // A fresh task has no output Uri and falls back to the in-app location
                            // when none is given.
                            val options = DownloadOptions(
                                downloadId = downloadId,
                                name = name,
                                videoType = videoItem.videoType,
                                outDirUri = null,
                                duration = videoItem.durationSecond,
                                location = location ?: DownloadLocation.InApp,
                                folderState = folderState
                            )
                            mDownloadingTask = DownloadingTask(options)
                        }
                    }
                    videoItem.downloadingTask = mDownloadingTask
                    // The task is also put on the selected child, because downloading works on
                    // that child; with no selection this is the same object.
                    videoItem.getDownloadVideoItem().downloadingTask = videoItem.downloadingTask
                    return videoItem
                } else {
                    // Reached when the JSON is missing, unreadable or has an unknown type, or when
                    // the type-specific rebuild returns null; the whole download folder is
                    // removed.
                    folder.deleteRecursively()
                    return null
                }
            } catch (e: Exception) {
                return null
            }
        }

       /**
        * Keys read with `getString`/`getInt`/`getLong` are required and throw if absent;
        * `create_time`, `title` and `from_url` fall back to 0 or empty strings. This function
        * doesn't catch that throw, so callers must.
        */
       suspend fun toVideoItem(folder: File): VideoItem? {
            val jsonFile = folder.resolve(VIDEO_ITEM_JSON_FILENAME)
            if (!jsonFile.exists()) return null
            val jsonString = jsonFile.readText()
            val json = try {
                JSONObject(jsonString)
            } catch (e: Exception) {
                return null
            }
            val videoType = VideoType.fromName(json.getString("video_type"))
            if (videoType == null) {
                RR.e("无效的 video_type: ${json.getString("video_type")}")
                return null
            }

            val url = json.getString("url")
            val headers = if (json.has("headers")) {
                json.getJSONObject("headers")?.let { json ->
                    val map = mutableMapOf<String, String>()
                    json.keys().forEach { key ->
                        map[key] = json.getString(key)
                    }
                    map
                }
            } else {
                null
            }
            val audioUrl = if (json.has("audioUrl")) {
                json.getString("audioUrl")
            } else {
                null
            }
            val quality = json.getInt("quality")
            val fileSize = json.getLong("fileSize")
            val durationSecond = json.getLong("durationSecond")
            val videoIndex = json.getInt("childVideoIndex")
            val audioIndex = json.getInt("childAudioIndex")
            val subtitleIndex = json.getInt("childSubtitleIndex")
            val create_time = json.optLong("create_time")
            val title = json.optString("title")
            val from_url = json.optString("from_url")
            // `webUrl` and `videoType` are set before any subclass is constructed, so the init
            // block copies `webUrl` into `fromUrl`.
            val okUrl = OkUrl(url, headers)
            okUrl.webUrl = from_url
            okUrl.videoType = videoType
            // M3u8 resumes from files in the folder using the saved indices. Mp4 is rebuilt from
            // the stored numbers, plus an audio track that reuses the same size, quality and
            // duration when `audioUrl` was saved. Mpd is re-parsed from `index.mpd`, and other
            // types become a `CommonVideoItem`.
            val videoItem = when (videoType) {
                VideoType.M3u8 -> InfoToM3u8VideoItem.resume(
                    dir = folder,
                    okUrl = okUrl,
                    videoIndex = videoIndex,
                    audioIndex = audioIndex,
                    subTitleIndex = subtitleIndex
                )

                VideoType.Mp4 -> {
                    val info = Mp4Info(
                        durationSecond = durationSecond,
                        quality = quality,
                        fileSize = fileSize,
                        url = url,
                        headers = headers,
                        isSuccess = true,
                        hasAudio = audioUrl != null
                    )
                    val mp4VideoItem = Mp4VideoItem(okUrl, info)
                    if (audioUrl != null) {
                        mp4VideoItem.audioInfo = Mp4Info(
                            durationSecond = durationSecond,
                            quality = quality,
                            fileSize = fileSize,
                            url = audioUrl,
                            headers = null,
                            isSuccess = true,
                            hasAudio = true,
                        )
                    }
                    mp4VideoItem
                }

                VideoType.Mpd -> {
                    val file = folder.resolve("index.mpd")
                    if (file.exists()) {
                        val parser = MpdParser()
                        parser.parseMpd(okUrl, file, false)
                    } else {
                        null
                    }
                }

                else -> {
                    CommonVideoItem(
                        okUrl = okUrl,
                        videoType = videoType,
                    )
                }
            }
            if (videoItem == null) return null
            val videoList = videoItem.childVideoList
            //恢复各子项文件大小
            if (videoList != null) {
                // Sizes are applied by position. For example, with three children and a two-entry
                // array, the third child keeps its current size, and surplus array entries are
                // ignored.
                if (json.has("childFileSize")) {
                    val childVideoFileSize = json.getJSONArray("childFileSize")
                    videoList.forEachIndexed { i, item ->
                        if (i < childVideoFileSize.length())
                            item.fileSize = childVideoFileSize.getLong(i)
                    }
                }
            }
            val play_pos_file = folder.resolve(VIDEO_ITEM_PLAY_POS_FILENAME)
            var playPos = 0L
            var hasPlayPos = false
            // If the file's content is not a number, this logs an error and leaves `playPos` at 0
            // and `isView` false.
            if (play_pos_file.exists()) {
                try {
                    playPos = play_pos_file.readText().toLong()
                    hasPlayPos = true
                } catch (e: Exception) {
                    RR.e("读取播放进度异常:${play_pos_file.absolutePath}")
                    e.printStackTrace()
                }
            }
            val thumbFile = folder.resolve("thumb.jpg")
            //在主线程中恢复状态
            withMain {
                if (thumbFile.exists()) videoItem.thumbPath = thumbFile.absolutePath
                if (hasPlayPos) {
                    videoItem.playPos = playPos
                    videoItem.isView = true
                }
                videoItem.videoIndex = videoIndex
                videoItem.audioIndex = audioIndex
                videoItem.subtitleIndex = subtitleIndex
                videoItem.quality = quality
                videoItem.fileSize = fileSize
                videoItem.durationSecond = durationSecond
                videoItem.createTime = create_time
                videoItem.userEditName = title
                videoItem.fromUrl = from_url
            }
            return videoItem
        }

        /**
         * M3u8 and Mpd sum every file in the download folder; other types use the single play
         * file's length. The result is 0 when that file is unknown or absent, and the folder is
         * not created here.
         */
        fun calFileSize(downloadId: Long, videoType: VideoType):Long{
            val folder = DownloadEngine.downloadFolder.resolve(downloadId.toString())
            when (videoType) {
            VideoType.M3u8 -> {
               return FileKit.getFolderTotalFileSize(folder)
            }
            VideoType.Mpd -> {
                return FileKit.getFolderTotalFileSize(folder)
            }
            else -> {
                val file = VideoBase.getPlayFile(videoType,downloadId)
                if(file==null)return 0
                if(file.exists()){
                    return file.length()
                }
            }
        }
            return 0
        }
    }

    override var okUrl:OkUrl = okUrl

    /**
     * 测试链接，用于探测一些信息，比如时长
     */
    val testLink: OkUrl? get() {
        return when (videoType) {
            VideoType.M3u8 -> {
                val videoItem = getDownloadVideoItem()
                val info:ExtInf?  = if(videoItem is M3u8IndexVideoItem) videoItem.m3u8?.extInfList?.firstOrNull() else null
                val fullUrl = info?.getFullUrl(videoItem.okUrl.url)
                return if(fullUrl!=null)OkUrl(fullUrl,okUrl.headers) else null
            }
            VideoType.Mpd -> return MpdDownloader.getTestLink(this as MpdVideoItem)?.let { OkUrl(it,okUrl.headers) }
            else -> okUrl
        }
    }

    /** 自动生成名字的规则，默认从网络标题来 */
    var nameType by mutableStateOf(VideoItemNameType.WebTitle)

    /**
     * 网络标题，即网页标题
     */
    var webTitle by mutableStateOf("")

    //来自HTML<H1>标签的标题
    var htmlH1Text by mutableStateOf("")

    //A标签的多个内容字符串
    var aHrefTextList = mutableStateListOf<String>()

    //A标签的多个内容下标
    var aHrefTextIndex by mutableIntStateOf(0)

    /** 由链接的最后一段路径自动赋值，用于二级名字 */
    var secondName:String = ""
    /**
     * URL of the page the video was found on; filled from `okUrl.webUrl` at construction and from
     * `from_url` on reload.
     */
    var fromUrl:String = ""

    /**
     * Recomputed on every read.
     */
    val urlMd5:String get() = okUrl.url.md5()

    /**
     * 用户输入的名字
     */
    var userEditName by mutableStateOf("")

    var hasAudio by mutableStateOf(true)

    init {
        fromUrl = this.okUrl.webUrl ?: ""
        secondName = Uri.parse(this.okUrl.url).lastPathSegment ?: System.currentTimeMillis().toString()
    }

    /**
     * Guards both writers of `videoItem.json`; kotlinx `Mutex` is not reentrant, so calling either
     * writer while holding the lock would suspend forever.
     */
    private val mutex = Mutex()
    /** 缺省名字
     *  用户编辑名优先；否则正片按 nameType 取名，为空时用二级名字；非正片用二级名字
     */
    var fileName: State<String> = derivedStateOf {
        val result = if (userEditName.isEmpty()) {
            if (isMainVideo.value) {
                when(nameType){
                    VideoItemNameType.WebTitle -> webTitle
                    // Too large an index is clamped to the last entry: with `["a","b"]` and index
                    // 5, the result is "b". A negative index falls back to `webTitle`.
                    VideoItemNameType.AHrefText -> if(aHrefTextList.isEmpty()) webTitle else aHrefTextList.getOrNull(if(aHrefTextIndex<=aHrefTextList.size-1) aHrefTextIndex else aHrefTextList.size-1)?:webTitle
                    VideoItemNameType.HtmlH1Text ->  htmlH1Text
                    VideoItemNameType.AWithTitle ->  (aHrefTextList.getOrNull(aHrefTextIndex) ?: "")+" "+webTitle
                }.ifEmpty { secondName }
            }else{
                secondName
            }
        } else userEditName
        result
    }
    var imgUrl:String? = null
    var thumbPath: String? by mutableStateOf(null)

    /** 展示用的缩略图路径，自身没有时取首个有缩略图的子视频 */
    val thumbDisplayModel: String?  by derivedStateOf {
        return@derivedStateOf if (thumbPath!=null) {
            return@derivedStateOf thumbPath
        } else {
            childVideoList?.forEach {
                if (it.thumbPath != null) {
                        return@derivedStateOf it.thumbPath
                    }

            }
            return@derivedStateOf null
        }
    }

    /**
     * Size in bytes; 0 means unknown, and `updateBaseInfo` then falls back to the first child's
     * value.
     */
    var fileSize by mutableLongStateOf(0L)

    /** master 画质 默认为未知0 */
    var quality by mutableIntStateOf(0)

    /** 是否正在加载缩略图 */
    var isLoadingThumb by mutableStateOf(false)
    private var audioUrl: String? = null
    /**
     * Indices are not range-checked when set; the `select*` getters use `getOrNull`, so an
     * out-of-range index reads as no selection.
     */
    var videoIndex by mutableIntStateOf(0)

    var audioIndex by mutableIntStateOf(0)

    /**
     * Becomes true once a play position has been saved or restored.
     */
    var isView by mutableStateOf(false)

    var subtitleIndex by mutableIntStateOf(0)

    var durationSecond by mutableLongStateOf(0)
    /** 子视频项 */
    var childVideoList: SnapshotStateList<VideoItem>? = null

    /** 子音频项 */
    var childAudioList: SnapshotStateList<SubAudioItem>? = null

    /** 子字幕链接 */
    var childSubtitleList: SnapshotStateList<SubtitleItem>? = null

    var createTime:Long = 0

    /** 当前链接的状态 */
    var videoLinkStatus: VideoLinkStatus = VideoLinkStatus()
    /** 播放进度 */
    var playPos by mutableLongStateOf(0L)

    /** 选择状态 */
    var isChecked by mutableStateOf(false)

    /**
     * 添加到播放列表状态
     */
    var addPlayListStatus by mutableIntStateOf(0)

    /** 本体下载状态,有值表示已下载的id，否则为null */
    var downloadedId = MutableStateFlow<Long?>(null)
    /** 子列表状态 */
    var childDownloadedId: MutableStateFlow<Long?> = MutableStateFlow<Long?>(null)
    /**
     * True when any child has a finished download, as set by `checkIsDownloaded`.
     */
    var childVideoHasDownloaded = MutableStateFlow<Boolean>(false)

    val radarItem = MutableStateFlow<RadarItem?>(null)

    var isHideOnFoundList by mutableStateOf(false)

    /** 本体或子项是否已下载 */
    val downloadStatusComb: Flow<Boolean> = combine(downloadedId, childVideoHasDownloaded) { id, childHasDownloaded ->
        id != null || childHasDownloaded
    }

    /** 用于播放的已下载id，本体优先 */
    val playDownloadId: Flow<Long?> = combine(downloadedId, childDownloadedId) { id, childId ->
        id ?: childId
    }

    open fun onChildVideoSelected(index: Int) {
        videoIndex = index
    }

    /**
     * Falls back to this item's URL when there are no children or `videoIndex` is out of range.
     */
    open fun getPlayUrl(): String {
        if (childVideoList != null) {
            val videoItem = selectVideo
            if (videoItem != null) return videoItem.okUrl.url
        }
        return okUrl.url
    }

    fun onChildAudioSelected(index: Int) {
        audioIndex = index
    }

    fun onChildSubTitleSelected(index: Int) {
        subtitleIndex = index
    }

    /** 比较两者的重定向记录中是否有相同的链接 */
    fun isEqualUrl(videoItem: VideoItem): Boolean {
        for (url in videoItem.okUrl.redirectRecordList) {
            if (okUrl.redirectRecordList.contains(url)) return true
        }
        return false

    }

    abstract suspend fun isContains(videoItem: VideoItem): Boolean

    /**
     *  是否相似
     */
    suspend fun isSimilar(videoItemNew: VideoItem): Boolean {
        if (videoType != videoItemNew.videoType) return false

        when (videoType) {
            VideoType.M3u8 -> {
                return if (videoItemNew is M3u8IndexVideoItem && this is M3u8IndexVideoItem) {
                    (videoItemNew.durationSecond == this.durationSecond) && videoItemNew.m3u8 != null &&
                        videoItemNew.m3u8?.extInfList?.size == this.m3u8?.extInfList?.size
                } else {
                    val isVideoEqual = if (videoItemNew is MasterVideoItem && this is MasterVideoItem) {
                        if (childVideoList == null || videoItemNew.childVideoList == null) {
                            false
                        } else {
                            childVideoList?.let {
                                if (it.size == 0 || videoItemNew.childVideoList?.size != it.size) {
                                    false
                                } else {
                                    // Child lists are snapshot state, so they are read on the main
                                    // thread.
                                    withMain {
                                        val newChildList = videoItemNew.childVideoList!!
                                        val child = it.getOrNull(this@VideoItem.videoIndex)
                                        val newChild = newChildList.getOrNull(videoItemNew.videoIndex)
                                        child != null && newChild != null && child.isSimilar(newChild)
                                    }
                                }
                            } == true
                        }
                    } else false
                    if (!isVideoEqual) return false
                    // This item's `audioIndex` is used to look into the new item's list, and that
                    // entry must be an M3u8 audio item with a loaded playlist. Subtitles below
                    // follow the same rule.
                    val isAudioEqual = if (childAudioList !== null) {
                        val newCa = videoItemNew.childAudioList?.getOrNull(audioIndex)
                        if (newCa is M3u8AudioItem) (newCa.m3u8 != null) else false
                    } else true

                    if (!isAudioEqual) return false


                    val isSubtitleEqual = if (childSubtitleList !== null) {
                        val newCa = videoItemNew.childSubtitleList?.getOrNull(subtitleIndex)
                        if (newCa is M3u8SubTitleItem) (newCa.m3u8 != null) else false
                    } else true

                    return isSubtitleEqual
                }
            }


            VideoType.Mpd -> {
                return if (childVideoList == null || videoItemNew.childVideoList == null) {
                    false
                } else {

                    childVideoList?.let {
                            if (it.size == 0 || videoItemNew.childVideoList?.size != it.size) {
                                false
                            } else {
                                val firstVideoItem = it.getOrNull(0)
                                val newFirstVideoItem = videoItemNew.childVideoList?.getOrNull(0)
                                if(firstVideoItem!=null && newFirstVideoItem!=null){
                                    firstVideoItem.durationSecond==newFirstVideoItem.durationSecond
                                }else false
                            }
                        } == true
                }
            }

            else -> {

                return this.durationSecond == videoItemNew.durationSecond && this.fileSize == videoItemNew.fileSize
            }
        }
    }
    val selectVideo: VideoItem? get() = childVideoList?.getOrNull(videoIndex)

    val selectAudio: SubAudioItem? get() = childAudioList?.getOrNull(audioIndex)

    val selectSubtitle: SubtitleItem? get() = childSubtitleList?.getOrNull(subtitleIndex)

    abstract suspend fun isIn(videoItem: VideoItem): Boolean

    /** 下载按钮是否可用 */
    var enabledDownloadBtn: State<Boolean> = derivedStateOf {
        if (videoType == VideoType.M3u8 && this is MasterVideoItem) {
            val cv = this@VideoItem.childVideoList
            if (cv === null) return@derivedStateOf false
            val childvVideo = cv.getOrNull(this.videoIndex)
            childvVideo is M3u8IndexVideoItem && childvVideo.m3u8 != null
        } else {
            true
        }
    }

    /** 获取该本体或选择项 */
    fun getDownloadVideoItem(): VideoItem {
        /*
        这里最终依赖于具体某个子项的，而非本身的父项
         */
        return selectVideo?:this
    }

    /**
     * Treats the first child as the highest quality, and falls back to this item.
     */
    fun getMaxQualityVideoItem(): VideoItem {
        return childVideoList?.getOrNull(0)?:this
    }

    /** 是否为正片,由总大小或最大时长来判断 */
  val isMainVideo: State<Boolean> = derivedStateOf {
      //本身为载体时，大于10MB或时长超过180秒视为正片
      val cv = childVideoList?:return@derivedStateOf fileSize>10485760L||durationSecond>180L
      return@derivedStateOf if(cv.size==0){
          false
      }else if(cv.size==1){
          cv[0].isMainVideo.value
      }else {
          true
      }
    }

    fun isDownloadOrAddedDownload(): Boolean {
        if (downloadedId.value != null) {
            return true
        } else if (childVideoHasDownloaded.value) {
            return true
        }
        // With no task of its own, the item uses the first child that has one; a task counts
        // unless its status is `Delete`.
        val dt = downloadingTask?:this.childVideoList?.firstOrNull { it.downloadingTask != null }?.downloadingTask//本身是载体的
        return (dt!==null && dt.stopFlag.dlStatus != DlStatus.Delete)
    }
    suspend fun checkIsAddPlaylist() {
    }

    /**
     * Child flags are cleared before rescanning so that stale results don't survive. Each child is
     * checked recursively, and the last downloaded child wins: children with ids 7 and then 9
     * leave `childDownloadedId` at 9.
     */
    fun checkIsDownloaded(){
        downloadedId.update {
            VideoRepository.isDownloadedAndGetId(this)
        }
        this.childVideoList?.let { vlist ->
            childDownloadedId.update {
                null
            }
            childVideoHasDownloaded.update { false }
            vlist.forEach {videoItem ->
                videoItem.checkIsDownloaded()
                if(videoItem.downloadedId.value!=null){
                    childVideoHasDownloaded.update { true }
                    childDownloadedId.update { videoItem.downloadedId.value }
                }
            }
        }
    }
    fun findDownloadingTask(){
        DownloadingData.findDownloadingTask(this)
    }
    /**
     * 类型为m3u8时确保文件大小已获取，获取后保存基本信息
     */
    suspend fun sureFileSizeOk(folder: File) {
        if(videoType==VideoType.M3u8){
            if(this is M3u8IndexVideoItem){
                this.getFileSize {
                    updateBaseInfo(folder)
                    RR.i("保存文件大小")
                }
            }else if(this is MasterVideoItem){
                val cv = this.childVideoList?:return
                cv.forEach { v ->
                    if(v.fileSize == 0L && v is M3u8IndexVideoItem){
                        v.getFileSize { updateBaseInfo(folder) }
                    }
                }
            }
        }
    }

    /**
     * Same readiness rule as `enabledDownloadBtn`, except that an out-of-range selection also
     * returns false.
     */
    open fun isReadyToAllPlayList():Boolean{
        if(videoType==VideoType.M3u8 && this is MasterVideoItem){
            val sv = selectVideo?:return false
            return sv is M3u8IndexVideoItem && sv.m3u8!=null
        }else{
            return true
        }
    }

    /**
     * 保存到本地
     * @param createTime 创建时间
     */
    open suspend fun saveToLocal(folder:File, createTime:Long) {
        this.createTime = createTime
        updateBaseInfo(folder)
    }

    /**
     * 只存此副本下载项信息，不需要存子项列表
     */
    suspend fun updateBaseInfo(folder: File) {
        mutex.lock()
        try{
            FileKit.mkdirsIfNotExist(folder)
            val json = JSONObject()
            json.put("video_type", videoType.toName())
            json.put("url", okUrl.url)
            if(okUrl.headers!=null){
                val headers = JSONObject()
                okUrl.headers?.forEach {
                    headers.put(it.key, it.value)
                }
                json.put("headers",headers)
            }

            if(audioUrl!=null){
                json.put("audioUrl", audioUrl)
            }
            // For Mp4, the audio track's URL overrides any `audioUrl` written above.
            if(this is Mp4VideoItem && audioInfo!=null){
                json.put("audioUrl",audioInfo!!.url)
            }
            // The stored title is the currently derived name, which `toVideoItem` later restores
            // as `userEditName`.
            json.put("title",fileName.value)
            json.put("create_time", createTime)
            json.put("from_url", fromUrl)
            val durationSecond = this.durationSecond.takeIf { it!= 0L }?:childVideoList?.let {
                it.firstOrNull()?.durationSecond?:0L
            }?: 0L



            var fileSize = this.fileSize.takeIf { it!=0L }?:childVideoList?.let {
                val mp4Info = it.firstOrNull()?.fileSize
                mp4Info
            }?:0L
            var videoQuality = this.quality.takeIf { it!=0 }?:childVideoList?.let {
                val mp4Info = it.firstOrNull()?.quality
                mp4Info
            }?:0


            // Stored in list order so that `toVideoItem` can match the sizes back by index.
            childVideoList?.let {
                val childVideoFileSize = JSONArray()
                it.forEach { subItem ->
                    childVideoFileSize.put(subItem.fileSize)
                }
                json.put("childFileSize",childVideoFileSize)
            }
            json.put("quality",videoQuality)
            json.put("fileSize",fileSize)
            json.put("durationSecond",durationSecond)
            json.put("childVideoIndex",videoIndex)
            json.put("childAudioIndex",audioIndex)
            json.put("childSubtitleIndex",subtitleIndex)
            try{
                File(folder, VIDEO_ITEM_JSON_FILENAME).writeText(json.toString())
            }catch (e:Exception){
                RR.e("saveToLocal异常:${folder}")
                e.printStackTrace()
            }
        }finally {
            mutex.unlock()
        }
    }

    /**
     * Rewrites only `title` in the playlist folder's JSON and keeps the other keys. If reading,
     * parsing or writing fails, the exception is printed and the file is left as it was.
     */
    suspend fun renamePlaylistTitle(newName:String){
        mutex.lock()

        try{
            val jsonString = getPlayListDir().resolve(VIDEO_ITEM_JSON_FILENAME).readText()
            val json = JSONObject(jsonString)
            json.put("title",newName)
            getPlayListDir().resolve(VIDEO_ITEM_JSON_FILENAME).writeText(json.toString())
        }catch (e:Exception){
            e.printStackTrace()
        }
        finally {
            mutex.unlock()
        }
    }

    abstract fun sureDisplayThumbExist()

    /**
     * 保存播放进度
     */
    suspend fun savePlayPos(folder:File) {
        if(folder.exists()){
            val file = folder.resolve(VIDEO_ITEM_PLAY_POS_FILENAME)
            file.writeText(playPos.toString())
            if(!isView)withMain { isView = true }
        }
    }

    /**
     * The path is keyed by the MD5 of the URL; the directory is not created here.
     */
    fun getPlayListDir():File{
        return File(DownloadEngine.playListFolder, okUrl.url.md5())
    }

    /**
     * Creates `cacheDir/<linkFolderName>/<url md5>/<type name>` as needed, so links that share a
     * URL but differ in type get separate folders.
     */
    fun getLinkCacheDir():File{
        val file = File(DownloadEngine.appContext.cacheDir,DownloadEngine.linkFolderName).resolve(
            okUrl.url.md5()).resolve(videoType.toName())
        FileKit.mkdirsIfNotExist(file)
        return file
    }
}
