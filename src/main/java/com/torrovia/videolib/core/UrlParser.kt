/*
 * Collects media URLs reported by a WebView, sorts them by file extension, drops repeats and
 * queues each new one on a bounded HttpTask. exeUrl then hands each URL to the Mp4, M3u8, Mpd or
 * common parser. Found videos go through onFoundVideo, which adds them on the main thread,
 * attaches page text and passes a snapshot of the list to callBack. URLs with no known video
 * extension first pass HardUrlCheck under its own semaphore. foundUrlSet is shared by many
 * coroutines, while Compose state lists are changed only inside withMain or MainScope.
 * onPageStarted must run before parseHtmlUrl can return a task, and onDestroy ends all work.
 */
package com.torrovia.videolib.core

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioParser
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.common.CommonParser
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.core.m3u8.M3u8Parser
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.mp4.Mp4Parser
import com.torrovia.videolib.core.mpd.MpdParser
import com.torrovia.videolib.core.task.HttpTask
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.DeepSniffing
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewTask
import com.torrovia.videolib.core.webview.hidewebview.LinkState
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.OkUrlFrom
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.defaultLaunch
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.jsoup.nodes.Document

/**
 * 解析器
 */
class UrlParser(
    //当前地址
    var currentUrl: String,
    private var targetVideoType: VideoType? = null,
    private var isHideWebView: Boolean = false,
    private var callBack: (suspend (List<VideoItem>) -> Unit)? = null
) {

    //最大的并发任务数量
    private val maxTask = 5

    //解析的任务
    private val httpTask = HttpTask(maxTask)

    //硬破解解析任务(降级)
    private val semaphoreHardCheck = Semaphore(maxTask + 2)

    //音频解析器
    var audioParser = AudioParser(httpTask)

    //发现的视频
    var foundVideoList = mutableStateListOf<VideoItem>()

    //发现的Mp4视频(特殊的解析)
    var foundVideoListForNoMp4Info = mutableStateListOf<VideoItem>()

    //解析过并且发现的都记录
    var foundUrlSet = CopyOnWriteArraySet<String>()

    //缓存的key
    var savedKeyList = mutableListOf<OkUrl>()

    //标题
    var title by mutableStateOf("")

    /**
     * Holds every OkUrl that addUrl queued, added on the main thread before its task starts;
     * onDestroy clears it.
     */
    private var urlTaskList = mutableStateListOf<OkUrl>()

    //是否有高清画质
    var hasHighQuality by mutableStateOf(false)

    //记录是否打开过sheet
    var hasOpenDownloadModal by mutableStateOf(false)

    //第一个h1的值
    internal var h1Text = ""

    //页面内的文字
    internal var aHrefTextList: List<String> = mutableListOf()

    //同步锁
    internal val mutex = Mutex()

    //发现了一个新的地址
    internal var onFoundNewUrl: (OkUrl) -> Unit = {
        RR.d("[onFoundNewUrl]添加地址:[${it.videoType}]${it.url}")
        it.webUrl = currentUrl
        defaultLaunch { addNewUrl(it) }
    }

    //发现视频
    internal var onFoundVideo: suspend (VideoItem) -> Unit = {
        RR.i("发现视频:" + it.okUrl.redirectRecordList)
        withContext(Dispatchers.Main) { addFoundVideo(this@UrlParser, it) }
        if (it.isMainVideo.value) {
            //列表
            it.aHrefTextList.addAll(this@UrlParser.aHrefTextList)
            // h1Text is copied when the video is found, so it stays the empty initial value if
            // fetchH1AndAHrefText has not yet run for this page.
            it.htmlH1Text = h1Text
            //标记成功能看过了这个链接
            LinkState.addOkLink(currentUrl)
            //检查是否已经下载内容了
            it.checkIsDownloaded()
            //检查是否再下载列表中了
            it.checkIsAddPlaylist()
            //查找是否在下载中
            it.findDownloadingTask()

        }

        callBack?.invoke(foundVideoList.toList())
    }

    //发现无信息的mp4(主线程里干活)
    private var onFoundVideoForNoMp4Info: suspend (VideoItem) -> Unit = {
        RR.i("发现Mp4视频[无信息]" + it.fileSize.toFileSizeStr() + ":" + it.okUrl.url)
        withMain { addNoMp4InfoVideo(this@UrlParser, it) }

    }

    //找到的音频
    private var onFoundMp4Audio: suspend (AudioItem) -> Unit = {
        audioParser.addAudioItem(it)
    }

    //发现一个音频(m3u8里的)(主线程里干活)
    private var onFoundAudioItem: suspend (AudioItem, M3u8IndexVideoItem) -> Unit = { audioItem, indexVideoItem ->
        audioItem.htmlTitle = title
        withMain {
            // The index item that turned out to carry audio is removed from the video list on the
            // main thread before the audio item is registered, so it is not listed as a video.
            this@UrlParser.removeFoundVideoList(indexVideoItem)
        }
        audioParser.addAudioItem(audioItem)
    }

    //发现一个音频(master里的)
    private var onFoundAudioItemFromMaster: suspend (AudioItem) -> Unit = {
        it.htmlTitle = title
        audioParser.addAudioItem(it)
    }

    //发现key
    private var onSaveKey: (key: List<OkUrl>) -> Unit = {
        this.savedKeyList.addAll(it)
        for (item in it) {
            // savedKeyList keeps every OkUrl in arrival order, repeats included, while
            // onSaveKeySet keeps only their URL strings.
            onSaveKeySet.add(item.url)
        }
    }
    //防止重复缓存
    var onSaveKeySet = mutableSetOf<String>()


    //Mp4解析器
    private var mp4Parser =
        Mp4Parser(onFoundNewUrl, onFoundVideo, onFoundMp4Audio, onFoundVideoForNoMp4Info)

    //M3u8解析器
    var m3u8Parser = M3u8Parser(
        onFoundNewUrl,
        onFoundAudioItem,
        onFoundAudioItemFromMaster,
        onSaveKey
    )


    //Mpd解析
    private val mpdParser = MpdParser()


    /**
     * 解析一些不成熟的视频，这里只能提取地址。具体能不能用还是得点一下，看看是MERGE类型，还是PLAYLIST类型，还是只是个封面
     */
    private val commonParser = CommonParser()

    //通过隐藏webview 深度嗅探视频
    var deepSniffing: DeepSniffing? = null

    /**
     * Set by onDestroy; the delayed H1 fetch checks it so it does nothing after teardown.
     */
    var isDestroy = false


    fun getHttpTask(): HttpTask {
        return httpTask
    }

    /**
     * This semaphore allows at most maxTask + 2 = 7 HardUrlCheck calls at once; the concurrent
     * task count itself is set separately by HttpTask(maxTask).
     */
    fun getSemaphoreHardCheck(): Semaphore {
        return semaphoreHardCheck
    }


    /**
     * Every page start with a non-null url builds a new DeepSniffing for this view, replacing the
     * previous one. The page URL itself is then classified through checkUrl, and pageStarted runs
     * on the http task scope.
     */
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url != null) {
            deepSniffing = DeepSniffing(view!!)
            checkUrl(url, null)

            httpTask.scope.launch {
                pageStarted(this@UrlParser, url)
            }
        }
    }

    fun onReceivedTitle(title: String?) {

        // The update is skipped when the title is unchanged or is "about:blank", and a null title
        // is stored as "". The new title is then copied to every found video and its child videos.
        if (title != this.title) {
            if (title != "about:blank") {
                this.title = title ?: ""
                //把标题更新到所有的视频()
                for (item in foundVideoList) {
                    item.webTitle = this.title
                    item.childVideoList?.forEach {
                        it.webTitle = this.title
                    }
                }
            }
        }
    }

    /**
     * Checks a URL and, if it passes, queues it. It returns early, without queuing, for a non-http
     * URL, a missing host, a youtube.com host, or when the current page itself is not http.
     */
    fun checkUrl(url: String, request: WebResourceRequest?) {
        if (!url.startsWith("http")) {
            RR.d("[checkUrl 地址不通过]非http开头地址:$url")
            return
        }
        val uri = Uri.parse(url)

        if (uri.host == null) {
            RR.d("[checkUrl 地址不通过]uri.host == null:$url")
            return
        }

        if (uri.host!!.contains("youtube.com")) {
            RR.d("[checkUrl 地址不通过]youtube.com:$url")
            return
        }

        val lastPathSegment = uri.lastPathSegment ?: ""
        if (!currentUrl.startsWith("http")) {//地址都不是 http开头
            RR.d("[checkUrl 地址不通过]currentUrl非http开头地址:$url")
            return
        }
        var noByteUrl = url
        if (noByteUrl.contains("&bytestart=") && noByteUrl.contains("&byteend=")) {
            noByteUrl = noByteUrl.replace(Regex("&bytestart=\\d+"), "")
            noByteUrl = noByteUrl.replace(Regex("&byteend=\\d+"), "")
        }

        if (noByteUrl.startsWith("http")) {
            val url1 = OkUrl(
                noByteUrl,
                request?.requestHeaders,
                null,
                currentUrl,
                OkUrlFrom.WebView,
                true
            )

            url1.videoType = when {
                lastPathSegment.endsWith(".mp4") -> {
                    VideoType.Mp4
                }

                lastPathSegment.endsWith(".m3u8") -> {
                    VideoType.M3u8
                }

                lastPathSegment.endsWith(".mpd") -> {
                    VideoType.Mpd
                }

                lastPathSegment.endsWith(".flv") -> {
                    VideoType.Flv
                }

                lastPathSegment.endsWith(".mkv") -> {
                    VideoType.Mkv
                }

                lastPathSegment.endsWith(".3gp") -> {
                    VideoType.F_3gp
                }

                lastPathSegment.endsWith(".ogg") -> {
                    VideoType.Ogg
                }

                lastPathSegment.endsWith(".webm") -> {
                    VideoType.Webm
                }

                lastPathSegment.endsWith(".avi") -> {
                    VideoType.Avi
                }

                lastPathSegment.endsWith(".mov") -> {
                    VideoType.Mov
                }

                lastPathSegment.endsWith(".asf") -> {
                    VideoType.Asf
                }

                lastPathSegment.endsWith(".wmv") -> {
                    VideoType.Wmv
                }

                else -> {
                    null
                }
            }

            // An image type is tried only when no video type matched, and an audio type only when
            // neither matched. So each URL gets at most one of the three types.
            if (url1.videoType == null) {
                url1.imageType = ImageType.parseImageType(lastPathSegment)
            }
            if (url1.imageType == null && url1.videoType == null) {
                url1.audioType = AudioType.parseAudioType(lastPathSegment)
            }

            // Known video types are queued straight away. Every other URL, including images and
            // audio, is queued only if HardUrlCheck.check returns true on an IO coroutine.
            if (url1.videoType != null) {
                val url = url1.url
                RR.d("[checkUrl]添加地址:[${url1.videoType}]$url")
                defaultLaunch { addUrl(url1) }
            } else {
                //硬破解
                httpTask.scope.launch(Dispatchers.IO) {
                    // The permit is held for the whole check and addUrl call, so a slow check
                    // blocks further hard checks once all 7 permits are taken.
                    semaphoreHardCheck.withPermit {
                        if (HardUrlCheck.check(url1)) {
                            addUrl(url1)
                        }
                    }
                }
            }


            //音频地址
            if (url1.audioType != null) {
                // Audio URLs are also passed to logAndAddAudioUrl, on top of the hard check above.
                httpTask.scope.launch {
                    logAndAddAudioUrl(url1)
                }
            }

        }
    }

    /**
     * Each intercepted request is checked on an IO coroutine after a 200 ms pause, so this WebView
     * callback returns without waiting for that check.
     */
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?) {//截取浏览器内的网络请求
        if (request != null) {

            ioLaunch {
                delay(200)
                val url = request.url.toString()

                checkUrl(url, request)

            }
        }
    }

    /**
     * Running tasks are cancelled and the flag is set first. The Compose lists are cleared later
     * on the main thread, after each found video's radar item has been stopped.
     */
    fun onDestroy() {
        //停止所有http任务
        httpTask.cancelAll()
        deepSniffing?.onDestroy()
        isDestroy = true
        MainScope().launch {//主线程清除
            urlTaskList.clear()

            for (item in foundVideoList) {
                val radarItem = item.radarItem.value
                if (radarItem != null) {
                    RR.d("[onDestroy]停止radarItem:${item.fileName.value}")
                    radarItem.stopAll()
                }
            }

            foundVideoList.clear()
            audioParser.onDestroy()
        }
    }

    /**
     * A URL is dropped when any entry of its redirectRecordList is already in foundUrlSet.
     * Otherwise all its redirect records and its own url are marked as seen before it is queued,
     * so a later URL that shares a redirect record is skipped.
     */
    suspend fun addUrl(okUrl: OkUrl) {

        for (item in foundUrlSet) {
            if (okUrl.redirectRecordList.contains(item)) {//重定向过了
                return
            }
        }

        for (item in okUrl.redirectRecordList) {//记录重定向摘要，方便判断是不是被重定向过的链接了
            foundUrlSet.add(item)
        }
        foundUrlSet.add(okUrl.url)
        // urlTaskList is Compose state, so the list add and the task queuing both happen on the
        // main thread.
        withMain {
            urlTaskList.add(okUrl)
            httpTask.addTask { exeUrlSafely(okUrl) }
        }
    }

    /**
     * Runs one queued URL. It does nothing when targetVideoType is set and differs from the URL's
     * type. Otherwise it marks progress, calls the parser for the type, reports any item through
     * onFoundVideo, and finally sets the status to success only when the parser returned an item.
     */
    internal suspend fun exeUrl(okUrl: OkUrl) {

        if (targetVideoType != null && okUrl.videoType != targetVideoType) {
            return
        }

        withMain {
            setUrlProgress(okUrl)
        }

        var isSuc = true

        var record = false
        when (val type = okUrl.videoType) {

            null -> {
                RR.e("视频videoType没有设置")
            }

            VideoType.Mp4 -> {

                val videoItem =
                    mp4Parser.parseMp4Url(okUrl)

                if (videoItem == null) {
                    isSuc = false
                } else {
                    onFoundVideo(videoItem)
                }
                // Only the Mp4 branch records redirect entries again after parsing, so entries
                // gathered while parsing an Mp4 also block later duplicate URLs.
                record = true
            }


            VideoType.M3u8 -> {
                // The second argument is true only when this parser is not running for a hidden
                // WebView.
                val videoItem = m3u8Parser.parseM3u8Url(okUrl, !isHideWebView)
                if (videoItem == null) {
                    isSuc = false
                } else {
                    onFoundVideo(videoItem)
                }
            }

            VideoType.Mpd -> {//mpd
                val videoItem = mpdParser.parseMpd(okUrl)
                if (videoItem == null) {
                    isSuc = false
                } else {
                    onFoundVideo(videoItem)
                }

            }

            else -> {
                //解析一些不成熟的视频
                val videoItem = commonParser.parse(okUrl, type, this::addAudioItem)
                if (videoItem != null) {
                    onFoundVideo(videoItem)
                } else {
                    isSuc = false
                }
            }
        }

        if (record) {
            for (item in okUrl.redirectRecordList) {//记录重定向摘要，方便判断是不是被重定向过的链接了
                foundUrlSet.add(item)
            }
        }

        withMain {
            setUrlStatus(okUrl, isSuc)
        }
    }

    /**
     * Acts only for the current http page. After a 2500 ms wait it checks again that the parser is
     * not destroyed and the page has not changed, then reads the H1 and link texts on the main
     * thread.
     */
    fun fetchH1AndAHrefTextAfter3000ms(url: String, webView: WebView) {

        if (!currentUrl.startsWith("http")) return
        if (url != currentUrl) return
        httpTask.scope.launch {
            delay(2500)
            if (isDestroy) return@launch
            if (url != currentUrl) return@launch
            withMain {
                fetchH1AndAHrefText(webView, url)
            }
        }
    }

    /**
     *  用于图片提取
     */
    fun detectImages(doc: Document) {
        // For each img, absUrl resolves src against the document base. Elements whose URL has no
        // last path segment or ends in .svg are skipped, and any exception only skips that one
        // element. An image type is set only for hosts that are not youtube.com.
        val imgs = doc.select("img")
        RR.i("HTML中发现图片:" + imgs.size + "个")
        for (img in imgs) {
            try {
                // Jsoup 解析的元素，absUrl 依然可以有效工作
                val imgUrl = img.absUrl("src")
                val imgAlt = img.attr("alt")
                val imageItem = ImageItem(OkUrl(imgUrl))
                imageItem.alt = imgAlt
                if (imgAlt.isNotEmpty()) {
                    RR.i("HTML中发现图片:" + imgAlt + ":" + imgUrl)
                }
                val urlParse = Uri.parse(imgUrl)
                if (urlParse.host != null) {
                    if (!urlParse.host!!.contains("youtube.com")) {
                        val lastPathSegment = urlParse.lastPathSegment ?: continue // 使用 continue 跳过本次
                        if (lastPathSegment.endsWith(".svg"))
                            continue
                        imageItem.sureImageType(lastPathSegment)
                    }
                }
            } catch (e: Exception) {
                // 忽略解析错误
            }
        }
    }


    /**
     * 解析
     */
    fun parseHtmlUrl(
        url: String,
        inject: HideWebViewState.WebViewInject,
        onFoundVideo: suspend (VideoItem) -> Unit
    ): HideWebViewTask? {
        // Returns null until onPageStarted has created a DeepSniffing.
        return deepSniffing?.getVideoItem(url, inject, onFoundVideo)
    }

    companion object {
        /**
         * 浏览器拦截到的m3u8(文本已取到)，交给该页面的解析器
         */
        suspend fun interceptM3u8Task(okUrl: OkUrl, urlParser: UrlParser) {
            // The type and page URL are set before addUrl, so the M3u8 passes the same duplicate
            // check and reaches the M3u8 branch of exeUrl even when its path has no .m3u8
            // extension.
            okUrl.videoType = VideoType.M3u8
            okUrl.webUrl = urlParser.currentUrl
            urlParser.addUrl(okUrl)
        }
    }


}
