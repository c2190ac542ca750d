/*
 * Runs off-screen WebViews that load task URLs so a UrlParser can find video links, plus a one-off
 * WebView that reads a settings page into HttpGetSuspend. Inject composes a Box pushed far off
 * screen. WebViewAndroid inflates a WebView, wraps it in a WebViewBox, registers it with
 * WebViewInject and installs the clients. A caller runs exeTask, which loads the URL and polls the
 * task status for about 20 seconds. Meanwhile the client callbacks make a fresh UrlParser on each
 * page start and schedule post-load timeout checks. stopTask ends a task by setting its status and
 * loading about:blank, which leaves the box with no parser. The shared state is
 * HttpGetSuspend.userAgent, HttpGetSuspend.isReGetAcceptLanguage and
 * TaskController.tooManyRequestDomain.
 */
package com.torrovia.videolib.core.webview.hidewebview

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloading.topbar.NotificationPermissionChecker
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.VideoLinkStatus.LinkStatus
import com.torrovia.videolib.core.VideoLinkStatus.RefreshStatus
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.AdBlock
import com.torrovia.videolib.ext.mutedIframe
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import java.io.ByteArrayInputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds no state itself; all per-view state lives in each WebViewBox.
 */
object HideWebViewState {

    /**
     * The Box is shifted 10000 dp to the right, so its WebViews are laid out and run but stay
     * outside the visible screen. NotificationPermissionChecker sits outside the Box and is not
     * shifted.
     */
    @Composable
    fun Inject(webViewInject: WebViewInject) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset(x = 10000.dp, y = 0.dp),
            contentAlignment = Alignment.TopStart

        ) {
            WebViewAndroid(webViewInject)
            //获取请求头里的Accept_Language
            if (HttpGetSuspend.isReGetAcceptLanguage) {
                // Composed only while the flag is true. The flag is cleared either by this view's
                // page-finished handler or by the 10 s effect below.
                GetAcceptLanguageWebView()
                //10秒钟后取消再次获取Accept_Language
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so the delay starts once when this branch enters composition
                    // and is cancelled if the branch leaves before 10 s.
                    delay(10000)
                    HttpGetSuspend.isReGetAcceptLanguage = false
                }
            }
        }
        NotificationPermissionChecker()
    }

    @Composable
    private fun GetAcceptLanguageWebView() {
        // Uses the same settings as initWebView but its own WebViewClient. It loads a fixed URL
        // once and parses the finished page instead of sniffing video links.
        AndroidView(
            factory = { context ->
                val view =
                    LayoutInflater.from(context).inflate(R.layout.webview, null)
                val webView = view.findViewById<WebView>(R.id.webview)!!
                var webViewUserAgent = webView.settings.userAgentString
                if (webViewUserAgent.contains("wv")) {
                    // Strips the first "wv" with its surrounding whitespace, e.g. "Pixel wv)
                    // AppleWebKit" becomes "Pixel) AppleWebKit". There is no word boundary, so
                    // "wv" inside a longer token also matches.
                    val regex = Regex("\\s*wv\\s*")
                    webViewUserAgent = regex.replaceFirst(webViewUserAgent, "")
                }
                HttpGetSuspend.userAgent = webViewUserAgent
                // 设置 User-Agent
                webView.settings.userAgentString =
                    webViewUserAgent
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true //打开本地缓存提供JS调用
                webView.settings.databaseEnabled = true //启用数据库存储
                webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
                webView.settings.setSupportZoom(true) //支持缩放
                webView.settings.builtInZoomControls = true //启用内置缩放装置
                webView.settings.useWideViewPort = true //大视图
                webView.settings.allowContentAccess = true // 允许WebView访问内容提供者数据
                // 设置是否使用overview mode加载页面
                webView.settings.loadWithOverviewMode = true

                // 设置是否支持缩放按钮，默认true
                webView.settings.displayZoomControls = false
                webView.settings.allowFileAccess = true // 设置可以访问文件
                // 允许JS自动打开窗口
                webView.settings.javaScriptCanOpenWindowsAutomatically = true
                // 设置是否加载图像资源
                webView.settings.loadsImagesAutomatically = true
                // 设置是否开启多窗口支持
                webView.settings.setSupportMultipleWindows(true)
                //设置字符编码
                webView.settings.defaultTextEncodingName = "utf-8"
                //javascript自动播放
                webView.settings.mediaPlaybackRequiresUserGesture = false
                webView.settings.pluginState = WebSettings.PluginState.ON
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                webView.settings.allowFileAccess = true

                // 使用硬件加速层渲染
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, urlHttp: String?) {
                        // evaluateJavascript hands back the result JSON-encoded, so the page HTML
                        // arrives as a quoted JSON string literal with escaped quotes.
                        webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { value: String? ->
                            var htmlContent = value!!
                            //限制htmlContent的最大长度为5M
                            if (htmlContent.length > 5 * 1024 * 1024) {
                                // Caps the text at 5 * 1024 * 1024 = 5,242,880 characters before
                                // any parsing.
                                htmlContent = htmlContent.substring(0, 5 * 1024 * 1024)
                            }
                            try {
                                // Decoding the JSON literal turns \" back into ", so the patterns
                                // below can match raw "key": "value" pairs. If the value is not a
                                // string, the cast throws and the catch below handles it.
                                val htmlContent2 = JSONTokener(htmlContent).nextValue() as String

                                // Takes the first non-empty quoted value after "accept_language";
                                // when the key is missing, the value becomes "".
                                val regex =
                                    Regex("\"accept_language\"\\s*:\\s*\"([^\"]+)\"")
                                val match = regex.find(htmlContent2)
                                val value = match?.groupValues?.get(1) ?: ""
                                val regex2 =
                                    Regex("\"x_requested_with\"\\s*:\\s*\"([^\"]+)\"")
                                val match2 = regex2.find(htmlContent2)
                                val value2 = match2?.groupValues?.get(1) ?: ""
                                val regex3 =
                                    Regex("\"show_interstitial_ad\"\\s*:\\s*\"([^\"]+)\"")
                                val match3 = regex3.find(htmlContent2)
                                // A missing key defaults to "1", so the ad is shown. Only the
                                // exact string "1" gives true; "0" or "true" give false. The same
                                // rule applies to the two flags below.
                                val show_interstitial_ad = (match3?.groupValues?.get(1) ?: "1") == "1"
                                val regex4 =
                                    Regex("\"show_native_ad\"\\s*:\\s*\"([^\"]+)\"")
                                val match4 = regex4.find(htmlContent2)
                                val show_native_ad = (match4?.groupValues?.get(1) ?: "1") == "1"
                                val regex5 =
                                    Regex("\"show_banner_ad\"\\s*:\\s*\"([^\"]+)\"")
                                val match5 = regex5.find(htmlContent2)
                                val show_banner_ad = (match5?.groupValues?.get(1) ?: "1") == "1"

                                // Nothing is stored unless accept_language was found. When it is,
                                // the other fields are saved with it, along with the current
                                // language and a millisecond timestamp.
                                if (value.isNotEmpty()) {
                                    val jsonObject = JSONObject()
                                    jsonObject.put("accept_language", value)
                                    jsonObject.put("x_requested_with", value2)
                                    jsonObject.put("lang", LangState.langStr)
                                    jsonObject.put("time", System.currentTimeMillis())
                                    jsonObject.put(
                                        "show_interstitial_ad",
                                        show_interstitial_ad
                                    )//是否显示插屏广告
                                    RR.i("是否显示插屏广告:${show_interstitial_ad}")
                                    jsonObject.put("show_native_ad", show_native_ad)
                                    RR.i("是否显示原生广告:${show_native_ad}")
                                    jsonObject.put("show_banner_ad", show_banner_ad)
                                    HttpGetSuspend.setAcceptLanguageFromHttp(jsonObject)
                                }
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            } finally {
                                // Runs whether parsing worked, threw, or found nothing, so a
                                // single page finish always ends the retry.
                                HttpGetSuspend.isReGetAcceptLanguage = false
                            }


                        }
                    }
                }
                webView.loadUrl("http://accept.example")
                view
            }, modifier = Modifier.fillMaxSize()
        )
    }

    @Composable
    private fun WebViewAndroid(inject: WebViewInject) {
        // Remembered so that onDispose removes the same box the factory registered.
        var webViewBoxOut by remember { mutableStateOf<WebViewBox?>(null) }
        // The factory runs once for this AndroidView. It registers the box with the injector
        // before configuring it, so the box is in the list before its clients exist.
        AndroidView(
            factory = { context ->
                val view =
                    LayoutInflater.from(context).inflate(R.layout.webview, null)
                val webView = view.findViewById<WebView>(R.id.webview)!!
                val webViewRefreshTask = WebViewBox(webView)
                inject.addHideWebView(webViewRefreshTask)
                webViewBoxOut = webViewRefreshTask
                initWebView(webViewRefreshTask)
                view
            }, modifier = Modifier.Companion.fillMaxSize()
        )

        // Keyed on Unit, so this fires only when the composable leaves composition. It only
        // removes the box from the list and bypasses addHideWebView's counterpart.
        DisposableEffect(Unit) {
            onDispose {
                // 移除 WebView
                webViewBoxOut?.let { inject.hideWebViewList.remove(it) }
            }
        }
    }

    /**
     * Applies the same settings as GetAcceptLanguageWebView. Each call overwrites
     * HttpGetSuspend.userAgent, so the last configured WebView's agent is the one kept.
     */
    private fun initWebView(webViewBox: WebViewBox) {
        val webView = webViewBox.webView
        var webViewUserAgent = webView.settings.userAgentString
        if (webViewUserAgent.contains("wv")) {
            val regex = Regex("\\s*wv\\s*")
            webViewUserAgent = regex.replaceFirst(webViewUserAgent, "")
        }
        HttpGetSuspend.userAgent = webViewUserAgent
        // 设置 User-Agent
        webView.settings.userAgentString =
            webViewUserAgent

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true //打开本地缓存提供JS调用
        webView.settings.databaseEnabled = true //启用数据库存储
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.setSupportZoom(true) //支持缩放
        webView.settings.builtInZoomControls = true //启用内置缩放装置
        webView.settings.useWideViewPort = true //大视图
        webView.settings.allowContentAccess = true // 允许WebView访问内容提供者数据
        // 设置是否使用overview mode加载页面
        webView.settings.loadWithOverviewMode = true

        // 设置是否支持缩放按钮，默认true
        webView.settings.displayZoomControls = false
        webView.settings.allowFileAccess = true // 设置可以访问文件
        // 允许JS自动打开窗口
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // 设置是否加载图像资源
        webView.settings.loadsImagesAutomatically = true
        // 设置是否开启多窗口支持
        webView.settings.setSupportMultipleWindows(true)
        //设置字符编码
        webView.settings.defaultTextEncodingName = "utf-8"
        //javascript自动播放
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.pluginState = WebSettings.PluginState.ON
        // Lets HTTPS pages load HTTP subresources, so media links on mixed pages still reach
        // shouldInterceptRequest.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.allowFileAccess = true

        // 使用硬件加速层渲染
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Both clients capture webViewBox and read its task and urlParser only when a callback
        // fires, so they always see the current task.
        setWebChromeClient(webViewBox)
        setWebViewClient(webViewBox)
    }

    private fun setWebChromeClient(webViewBox: WebViewBox) {
        webViewBox.webView.webChromeClient = object : WebChromeClient() {

            // Forwards the title to the parser of the current page; between pages urlParser is
            // null and the title is only logged.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                webViewBox.urlParser?.onReceivedTitle(title)
                RR.i("HideWebView收到标题:$title")
            }
        }
    }


    private fun setWebViewClient(webViewBox: WebViewBox) {
        webViewBox.webView.webViewClient = object : WebViewClient() {
            // Only an exact string match with task.url counts, so errors on subresources, or on a
            // redirected URL, do not end the task.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) { //当前任务的链接出现http错误时，以错误结束任务

                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.url?.toString() == webViewBox.task?.url) {
                    RR.i("http错误：" + "onReceivedHttpError：${errorResponse?.statusCode},${request?.url}")
                    // Uses a coroutine because stopTask suspends. httpCode is set first so that
                    // stopTask copies it into the item's link status.
                    ioLaunch {
                        webViewBox.task?.httpCode = errorResponse?.statusCode
                        webViewBox.stopTask(TaskStatus.ERROR)
                        //如果返回429错误码，则记录该域名
                        if (errorResponse?.statusCode == 429) {
                            request?.url?.host?.let {
                                RR.i(it + " 太多链接需要减短时间")
                                // A 429 response records the host so TaskController can treat that
                                // domain differently.
                                TaskController.tooManyRequestDomain.add(it)
                            }
                        }
                    }
                }

            }

            // Every navigation destroys the previous parser. about:blank, which stopTask loads,
            // gets no new parser, so callbacks during the blank page do nothing.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewBox.urlParser?.onDestroy()
                webViewBox.urlParser = null
                RR.i("HideWebView.onPageStarted:$url")
                if (url != null && url != "about:blank") {
                    // The parser is built from the box's current targetVideoType and callback,
                    // both set by exeTask before loadUrl.
                    webViewBox.urlParser = UrlParser(
                        url, webViewBox.targetVideoType, true, webViewBox.callback
                    )
                    webViewBox.urlParser?.onPageStarted(view, url, favicon)
                }

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                RR.d("HideWebView.onPageFinished:$url")
                // Rewrites the interstitial path to the view path and reloads. The early return
                // skips webViewBox.onPageFinished, so webViewFinished stays false and no timeout
                // checks start for the interstitial.
                if (url?.contains("/interstitial?viewkey=") == true) {
                    val url2 = url.replace(
                        "/interstitial?viewkey=",
                        "/view_video.php?viewkey="
                    )
                    RR.i("广告页面，直接跳转到：$url2")
                    // The rewritten URL loads, and this interstitial page is not handled as
                    // finished.
                    webViewBox.webView.loadUrl(url2)
                    return
                }
                // Marks the page finished and, if no links are found yet, schedules the two
                // timeout checks.
                webViewBox.onPageFinished()
                view?.mutedIframe()
                // Mutes iframes now and then every 2 s inside the HTTP task's scope. url is fixed
                // for this callback, so for any page other than about:blank the loop ends only
                // when that scope is cancelled.
                webViewBox.urlParser?.getHttpTask()?.scope?.launch {
                    while (true) {
                        if (url == "about:blank") break
                        delay(2000)
                        withMain {
                            view?.mutedIframe()
                        }
                    }
                }
            }

            // Called for every resource request. A null request yields the string "null", which
            // passes through to the default handling.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                val url = request?.url.toString()
                //让jpg/png之类的图片不显示，可节约很多流量
                if (url.endsWith(".jpg") || url.endsWith(".png") ||
                    url.endsWith(".jpeg") || url.endsWith(".gif")
                ) {
                    return WebResourceResponse("image/png", "UTF-8", null)

                } else {
                    // Ad URLs get an empty text body instead of the real content.
                    if (AdBlock.shouldBlockUrl(url)) {
                        return WebResourceResponse(
                            "text/plain",
                            "utf-8",
                            ByteArrayInputStream("".toByteArray())
                        );
                    } else {
                        // The parser sees each remaining request for link sniffing. Its return
                        // value is ignored, and the request then loads normally.
                        webViewBox.urlParser?.shouldInterceptRequest(view, request)
                        return super.shouldInterceptRequest(view, request)
                    }
                }

            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                // Returning true cancels non-HTTP navigations such as custom app schemes.
                // Returning false lets the WebView load HTTP(S) URLs itself.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return true // 忽略无效的协议
                } else {
                    return false
                }
            }
        }
    }

    /**
     * Holds one WebView with its current task, its parser and the hooks the clients read. mutex
     * lets only one exeTask drive the view at a time.
     */
    class WebViewBox(val webView: WebView) {
        private val mutex = Mutex()

        /**
         * Assigned by exeTask before the lock is taken.
         */
        var task: HideWebViewTask? = null
        var urlParser: UrlParser? = null
        var targetVideoType: VideoType? = null
        /**
         * Defaults to a no-op until exeTask supplies the task's callback.
         */
        var callback: suspend (List<VideoItem>) -> Unit = {}

        var mutex2 = Mutex()
        var isDoing = AtomicBoolean(false)

        //当前网页是否已加载结束
        var webViewFinished = MutableStateFlow<Boolean>(true)

        fun onTaskStart() {
            isDoing.set(true)
            webViewFinished.update { false }
        }

        fun onTaskEnd() {
            isDoing.set(false)
            webViewFinished.update { true }
        }

        /**
         * Loads the URL on the main thread and then polls the status every 100 ms. The check runs
         * before each delay for i = 0..200, so the last check is at about 20 s and the loop ends
         * at about 20.1 s. A status that is not RUNNING at the first check ends the wait at once.
         */
        suspend fun exeTask(
            task: HideWebViewTask,
            onEnd: () -> Unit,
            callback: (suspend (List<VideoItem>) -> Unit)
        ) {
            this.task = task
            val url = task.url
            mutex.withLock {
                targetVideoType = task.videoItem?.videoType ?: task.videoType
                this.callback = callback
                withMain {
                    webView.loadUrl(url)
                }
                var isWait = false
                for (i in 0..200) {
                    if (task.taskStatus.value != TaskStatus.RUNNING) {
                        isWait = true
                        break
                    }
                    //统一超时机制：如果约20秒内没有完成，则判定为超时
                    delay(100)
                }
                // Reached only after every check saw RUNNING. The status is checked again because
                // stopTask from a client callback may have changed it during the last delay.
                if (!isWait) {
                    RR.i("TaskController超时:" + task.url)
                    if (task.taskStatus.value == TaskStatus.RUNNING) {
                        stopTask(TaskStatus.TIMEOUT)
                    }
                }
                //如果是更新链接，则置为未更新状态
                if (task.taskType == TaskType.UPDATE) {
                    task.videoItem?.videoLinkStatus?.refreshStatus?.update { RefreshStatus.NONE }
                }
                onTaskEnd()
                onEnd()
            }

        }


        /**
         * Checks start only when a task is RUNNING, a parser exists and it has found no URLs. For
         * example, with no links at 2 s and no video tag, the task times out at 2 s. With a video
         * tag but still no links at 4 s, it times out at 4 s.
         */
        fun onPageFinished() {
            webViewFinished.update { true }
            task?.let { t ->
                if (t.taskStatus.value == TaskStatus.RUNNING) {
                    urlParser?.let { it ->
                        if (it.foundUrlSet.isEmpty()) {
                            //规则一：2秒后，如果任务仍在运行，检测是否有<video>标签，无就超时
                            ioLaunch {
                                delay(2000)
                                if (t.taskStatus.value != TaskStatus.RUNNING) {
                                    return@ioLaunch
                                }
                                withMain {
                                    if (!it.foundUrlSet.isEmpty()) return@withMain
                                    // A null deepSniffing gives null, not false, so rule one does
                                    // not stop the task in that case.
                                    if (it.deepSniffing?.checkHasVideoTag() == false) {
                                        RR.i("TaskController无视频标签<video>:" + t.url)
                                        stopTask(TaskStatus.TIMEOUT)
                                    }
                                }

                                //规则二：再过2秒仍未找到链接，就超时
                                if (t.taskStatus.value != TaskStatus.RUNNING) {
                                    return@ioLaunch
                                }
                                delay(2000)
                                // The identity check makes sure a newer task on this box is not
                                // stopped by a stale check from an earlier page.
                                if (t.taskStatus.value != TaskStatus.RUNNING || task !== t) {
                                    return@ioLaunch
                                }
                                if (it.foundUrlSet.isEmpty()) {
                                    RR.i("TaskController无链接:" + t.url)
                                    stopTask(TaskStatus.TIMEOUT)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The parser is destroyed first so no further results arrive. The status update then ends
         * exeTask's polling loop. Loading about:blank last clears the page without creating a new
         * parser.
         */
        suspend fun stopTask(taskStatus: TaskStatus) {

            urlParser?.onDestroy()
            task?.taskStatus?.update { taskStatus }
            //如果是更新链接，则置为未更新状态
            if (task?.taskType == TaskType.UPDATE) {
                task?.videoItem?.videoLinkStatus?.refreshStatus?.update { RefreshStatus.NONE }
            }
            // Only a non-null httpCode, such as the one set by onReceivedHttpError, is copied to
            // the item. Only UPDATE tasks are marked WEB_HTTP_ERR.
            task?.httpCode?.let {
                task?.videoItem?.videoLinkStatus?.webHttpCode = it
                if (task?.taskType == TaskType.UPDATE) {
                    task?.videoItem?.videoLinkStatus?.linkStatus?.update { LinkStatus.WEB_HTTP_ERR }
                }
            }
            withMain {
                webView.loadUrl("about:blank")
            }


        }
    }

    /**
     * The owner keeps the list of boxes. addHideWebView is called from the view factory, and
     * disposal removes the box from hideWebViewList directly.
     */
    interface WebViewInject {
        val hideWebViewList: MutableList<WebViewBox>
        fun addHideWebView(webView: WebViewBox)
    }
}
