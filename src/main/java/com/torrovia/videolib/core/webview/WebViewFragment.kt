/*
 * Runs one browser tab: a Fragment whose Compose UI hosts an Android WebView and relays the page's
 * events into a WebViewFragmentModel and into Compose state. onCreate copies the incognito flag
 * from the arguments into the view model. onCreateView composes Main, which shows a progress bar
 * and MyWebView. The MyWebView factory inflates the WebView, configures it in initWebView, then
 * does one of three things: hands the WebView to a pending popup Message, restores a saved state,
 * or loads a URL left by a crashed renderer. The WebView clients push progress, titles, icons and
 * page URLs into the view model and build a fresh UrlParser per page. The long-press and download
 * callbacks set the state that opens the menu and subtitle dialogs.
 */
package com.torrovia.videolib.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewRenderProcess
import android.webkit.WebViewRenderProcessClient

import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloadmodal.longpress.OnLongPressMenuDialog
import com.torrovia.videolib.components.downloadmodal.webdl.SubsDownloadAlert
import com.torrovia.videolib.components.downloadmodal.webdl.SubsDownloadInfo
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.pick_video.PickVideoTask
import com.torrovia.videoui.pick_video.PickVideoWebViewAndroid

import java.io.ByteArrayInputStream
import java.util.UUID

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * When resultMsg is non-null, the first WebView this fragment creates is given to that Message as
 * the target of a popup window, and no URL is loaded into it.
 */
class WebViewFragment(private var resultMsg: Message? = null): Fragment(){

    /**
     * A random id fixed for the life of this instance; it is passed to webViewEngine.updateTabInfo
     * and written to the pause log, so it marks this tab.
     */
    val tagId:String = UUID.randomUUID().toString()


    companion object {
        private const val ARG_INCOGNITO_MODE = "arg_incognito_mode"

        // The incognito flag goes into the arguments Bundle so onCreate can read it, but resultMsg
        // is passed only through the constructor and is not in the Bundle.
        fun newInstance(resultMsg: Message?, incognitoMode: Boolean): WebViewFragment {
            val fragment = WebViewFragment(resultMsg)
            val args = Bundle()
            args.putBoolean(ARG_INCOGNITO_MODE, incognitoMode)
            fragment.arguments = args
            return fragment
        }
    }

    //默认UA(手机模式)
    var defaultUserAgentString :String = ""
    /**
     * Set by onRenderProcessGone to the page that was showing. The next WebView factory loads it
     * once and then clears it back to empty.
     */
    var loadOnReadyUrl = ""


    /**
     * Assigned inside the MyWebView factory and null before then; every caller uses safe calls, so
     * methods that run before the view exists do nothing.
     */
    internal var webView: WebView? = null
    val viewModel: WebViewFragmentModel by viewModels<WebViewFragmentModel>()


    /**
     * Set to true in onAttach and never set back to false here; myViewModel uses it to decide
     * whether to return the view model.
     */
    var isAttach by mutableStateOf(false)
    /**
     * Refreshed from the WebView on each onPageStarted, and set to false by goForward when there
     * is no forward history.
     */
    var canGoForward by mutableStateOf(false) //是否能前进


    //当前页面的UrlParser
    var urlParser by mutableStateOf<UrlParser?>(null)

    //无痕模式
    var incognitoMode by mutableStateOf(false)

    //图片长按
    var onLongPressImageItem: ImageItem? by mutableStateOf(null)
    /**
     * These three long-press values feed OnLongPressMenuDialog. Each handler clears the ones that
     * do not apply, so values from an earlier press are not shown.
     */
    var onLongPressVideoItem: VideoItem? by mutableStateOf(null)
    var onLongPressLink: String? by mutableStateOf(null)
    var isGetVideoItemUsePickVideo by mutableStateOf(false)


    /**
     * Kept as a MutableState object, not a delegate, so the object itself can be handed to
     * OnLongPressMenuDialog, which can write false into it to close the menu.
     */
    var isShowLongPressMenu = mutableStateOf(false)

    //当webview进程不可用时
    var onRenderProcessGoneFlag by mutableStateOf(true)//切换时会重建webview

    //是否展示字幕下载确认框
    var showDownloadSubsAlert = mutableStateOf(false)
    /**
     * When this is non-null, Main composes SubsDownloadAlert with it; handleWebDownload sets it
     * before raising showDownloadSubsAlert.
     */
    var subsDownloadInfo: SubsDownloadInfo? by mutableStateOf(null) //字幕下载信息

    var updateDownloadingMutex: Mutex = Mutex()


    //初始值取自WebViewEngine.aspectRatio
    var aspectRatio: Float = WebViewEngine.aspectRatio


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, the tab is treated as non-incognito.
        incognitoMode = arguments?.getBoolean(ARG_INCOGNITO_MODE) ?: false
        viewModel.setIncognitoMode(incognitoMode)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    Main()
                }
            }
        }
    }


    /**
     * 清除当前站点的缓存
     */
    fun clearCurrentDomainCache() {
        // Clears only the Web Storage of the page's current origin by running script in that page.
        // The null callback ignores the result. The HTTP cache and cookies are not touched.
        webView?.evaluateJavascript("localStorage.clear(); sessionStorage.clear();", null)
    }


    /**
     * 仅在attach后返回viewModel,否则返回null
     */
    val myViewModel get() = if (isAttach) viewModel else null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttach = true
    }


    fun loadUrl(url:String) {
        RR.d("loadUrl:$url")
        val trimUrl = if (! url.startsWith("http")) {
            "https://$url"
        }else {
            url
        }
        RR.d("loadUrl.Trim:$trimUrl")
        // The current parser checks the URL before the WebView starts loading it.
        urlParser?.checkUrl(trimUrl, null)
        webView?.loadUrl(trimUrl)
        viewModel.isHome = false
    }


    fun loadHome() {
        // The home page is an empty HTML document whose only content is a title equal to
        // viewModel.homeFlag. No network request is made for it.
        webView?.loadData("<html><title>${viewModel.homeFlag}</title><body></body></html>", "text/html", "UTF-8")
        RR.i("loadHome,设置icon = null")
        viewModel.setIcon(null)
        viewModel.isHome = true
    }

    fun stopLoading() {
        webView?.stopLoading()
    }

    fun refreshPage() {
        webView?.reload()
    }

    /**
     * webview 恢复
     */
    fun resume() {
        webView?.onResume()
    }

    /**
     * webview 暂停
     */
    fun pause() {
        RR.i("暂停实现:" + this.tagId)
        // Refreshes the preview image before pausing. captureWebView is asynchronous, and the
        // bitmap is drawn in a later pass of the main thread.
        this.captureWebView()//暂停 , 要 截图更新下



        webView?.onPause()
    }



    fun goForward() {
        // With forward history it navigates and returns, leaving canGoForward to be refreshed by
        // onPageStarted. Otherwise, including when webView is null, the flag is reset to false.
        webView?.let { wv ->
            if (wv.canGoForward()) {
                wv.goForward()
                return
            }
        }
        canGoForward = false

    }

    fun setPcMode(isPcMode:Boolean , reload :Boolean = true) {

        // Asking for the mode that is already set does nothing: the user agent is not changed and
        // the page is not reloaded.
        if (isPcMode != viewModel.isPcMode) {
            viewModel.isPcMode = isPcMode
            // 更新 User-Agent
            val pcUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
            // Switches between a fixed desktop agent and defaultUserAgentString, which initWebView
            // captured from the WebView's own mobile agent.
            val newUa = if (viewModel.isPcMode) pcUserAgent else defaultUserAgentString

            //httpGet
            HttpGetSuspend.userAgent = newUa
            //WebView
            webView?.settings?.setUserAgentString(newUa)


            // 如果需要，重新加载当前页面
            if (reload && ! viewModel.isHome && viewModel.currentUrl.startsWith("http")) {
                // Reloads only when the caller asks for it, the tab is not on the home page, and
                // the current URL has an http or https scheme. The new agent then applies to the
                // reloaded page.
                webView?.reload()
            }
        }
    }


    /**
     * Flips the current mode and always asks for a reload.
     */
    fun setPcModeChange() {
        val pcMode = !viewModel.isPcMode
        setPcMode(pcMode , true)
    }


    /**
     * 截取webview当前画面作为预览图,
     * 高度超过 宽度 / aspectRatio 时裁剪
     */
    fun captureWebView() {
        // The home page has no preview, so any earlier capture is cleared.
        if (viewModel.isHome) {
            viewModel.setCapture(null)
            return
        }

        val scope = MainScope()
        scope.launch {
            RR.i("webview开始截图..." + viewModel.currentUrl)
            // The drawing is posted to the WebView's own message queue. A null webView skips the
            // capture without any error.
            webView?.post{
                 try {
                     // drawToBitmap throws when the view has not been laid out yet; the catch
                     // below swallows that case and leaves the previous capture in place.
                     val bitmap = webView?.drawToBitmap()
                     var bitmapFinal:Bitmap? = bitmap
                     if (bitmap != null) {
                         // Keeps only the top part of tall captures. With width 1080 and
                         // aspectRatio 0.75, the limit is 1080 / 0.75 = 1440. A 1080x2000 bitmap
                         // is cut to the top 1080x1440, and a 1080x1200 bitmap is kept as is.
                         if (bitmap.height > bitmap.width / aspectRatio) {
                             bitmapFinal = Bitmap.createBitmap(bitmap, 0,
                                 0, bitmap.width, (bitmap.width / aspectRatio).toInt())
                         }
                     }

                     if (bitmapFinal != null) {
                         viewModel.setCapture(bitmapFinal)
                     }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }

    }


    @Composable
    fun Main() {
        Column(
            Modifier.fillMaxSize()
        ) {
            // The bar is shown while progress is below 1.0; onPageStarted resets progress to 0 and
            // onProgressChanged raises it to 1.0 at 100 percent.
            if (viewModel.progress < 1.0f) {
                LinearProgressIndicator(
                    progress = {viewModel.progress},
                    Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                )
            }

            // Toggling onRenderProcessGoneFlag changes this key. Compose then drops the old
            // MyWebView subtree, which runs its DisposableEffect, and runs the factory again to
            // build a fresh WebView.
            key(onRenderProcessGoneFlag) {
                MyWebView()

            }

        }

        //控制字幕下载
        subsDownloadInfo?.let {
            // The alert reads and writes showDownloadSubsAlert itself; this line only supplies the
            // latest download info.
            SubsDownloadAlert(showDownloadSubsAlert, it)
        }
    }


    @Composable
    fun MyWebView() {
        // The factory runs once for each composition of the keyed MyWebView, so it runs again
        // after a renderer crash. The update lambda is empty, so state changes never touch the
        // WebView through here.
        AndroidView(
            factory = { context ->
                val inflater = LayoutInflater.from(context)
                val rootView = inflater.inflate(R.layout.webview, null)
                RR.i("新建webview。。")
                val create_webView = rootView.findViewById<WebView>(R.id.webview)
                webView = create_webView
                initWebView()
                // Handle resultMsg (for new windows/popups)
                resultMsg?.let {
                    // Completes WebView's multi-window handshake: placing this WebView in the
                    // transport and sending the Message makes the opener's popup load here.
                    // resultMsg is cleared so that a later rebuild cannot send it a second time.
                    val transport = it.obj as WebView.WebViewTransport
                    transport.webView = webView
                    it.sendToTarget()
                    resultMsg = null
                    // resultMsg窗口不加载URL
                    viewModel.isHome = false
                    // Returning here skips both the state restore and the pending URL.
                    return@AndroidView rootView
                }

                viewModel.webViewState?.let {  savedState ->
                    if (webView?.restoreState(savedState) != null) {
                        return@AndroidView rootView
                    }
                }

                //渲染进程不可用后重建时，加载之前的地址
                if (loadOnReadyUrl.isNotEmpty()) {
                    loadUrl(loadOnReadyUrl)
                    this.loadOnReadyUrl = ""
                }

                rootView
            },
            modifier = Modifier.fillMaxSize(),
            update = { },
        )

        //移除时销毁webview
        DisposableEffect(Unit) {
            // With the Unit key, this effect is set up once when MyWebView enters composition. The
            // result returned by WebViewDisposer runs when MyWebView leaves it, including when the
            // key in Main changes.
            WebViewDisposer(this@WebViewFragment)
        }

        //长按
        if (isShowLongPressMenu.value) {
            val link = onLongPressLink
            //使用chrome
            if (link != null && isGetVideoItemUsePickVideo  ) {
                // remember keeps one task across recompositions while the menu stays open. If
                // build returns null, both the effect and its view are skipped.
                val task = remember() {
                    PickVideoTask.build(link)
                }
                if (task != null) {
                    // Keyed on the task, so collectVideoItem starts once per task and is cancelled
                    // when the menu leaves composition.
                    LaunchedEffect(task) {
                        collectVideoItem(task, link)
                    }
                    PickVideoWebViewAndroid(task )
                }

            }

            // Opening a link from the menu asks the shared webViewEngine for a new tab with this
            // tab's incognito mode. A toast appears only when the tab opens in the background.
            OnLongPressMenuDialog(
                isShow = isShowLongPressMenu,
                imageItem = onLongPressImageItem,
                videoItem = onLongPressVideoItem,
                link = onLongPressLink,
                onOpenNewLink = { isBackground: Boolean, src: String ->
                    var webViewEngine = DownloadEngine.webViewEngine
                    webViewEngine?.addOneView(src, incognitoMode , isBackground)
                    if (isBackground) {
                        SysKit.toast(LangState.getString(R.string.tab_opened_in_background))
                    }

                },
                onDismiss = {
                    isGetVideoItemUsePickVideo = false
                }

            )
        }

    }




    /**
     * 初始化webview设置、长按、客户端回调及下载监听
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView?.let {
                wv ->
            defaultUserAgentString = wv.settings.userAgentString
            // Removes the first "wv" token and the spaces around it from the stock agent. For
            // example, "(Linux; Android 13; Device; wv)" becomes "(Linux; Android 13; Device;)".
            if (defaultUserAgentString.contains("wv")) {
                defaultUserAgentString = defaultUserAgentString.replaceFirst("\\s*wv\\s*".toRegex(), "")
            }
            val pcUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
            val newUa = if (viewModel.isPcMode) pcUserAgent else defaultUserAgentString
            //HTTPGET
            HttpGetSuspend.userAgent = newUa
            // The same agent goes to HttpGetSuspend and to the WebView, so side requests identify
            // themselves the same way as the page does.
            wv.settings.userAgentString = newUa

            wv.settings.apply {
                javaScriptEnabled = true
                // Incognito tabs get no DOM storage, no file or content access, and no autofill on
                // Android O and later. Normal tabs keep DOM storage and content access. File
                // access is off in both cases.
                if (incognitoMode) {

                    domStorageEnabled = false //无痕模式，禁用本地存储
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        wv.importantForAutofill = WebView.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                    }
                    allowFileAccess = false
                    allowContentAccess = false
                }else {
                    domStorageEnabled = true // 启用 DOM 存储
                    allowContentAccess = true
                    allowFileAccess = false
                }
                // Uses the standard cache policy, pinch zoom without on-screen buttons, and the
                // page's viewport zoomed out to fit the screen width.
                cacheMode = WebSettings.LOAD_DEFAULT
                databaseEnabled = true
                setSupportZoom(true)
                builtInZoomControls = true
                useWideViewPort = true
                loadWithOverviewMode = true
                displayZoomControls = false


                // Together with setSupportMultipleWindows, this routes window.open calls to
                // onCreateWindow in the chrome client instead of loading them in the same view.
                javaScriptCanOpenWindowsAutomatically = true      //JS脚本可支持弹出窗口
                loadsImagesAutomatically = true
                setSupportMultipleWindows(true)                 //支持多窗口视图
                defaultTextEncodingName = "utf-8"
                // Media may start playing without a tap, and http content on https pages loads in
                // compatibility mode.
                mediaPlaybackRequiresUserGesture = false        //允许媒体自动播放，无需用户手势
                pluginState = WebSettings.PluginState.ON
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            }

            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // This branch matches the one below except that it also writes log lines.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) { //API 27 额外打印日志
                wv.setOnLongClickListener { event ->
                    val result = wv.hitTestResult
                    // A plain image, or an image inside a link (passed with hasLink true), goes to
                    // handLongPressImage. A plain link goes to handLongPressLink. Returning true
                    // consumes the long click, so the WebView's default selection or menu does not
                    // appear. Anything else falls through to the default behaviour.
                    if(result.type == WebView.HitTestResult.IMAGE_TYPE  || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        RR.i("图片禁止长按")
                        result.extra?.let {  handLongPressImage(it, result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ) }
                        // 不提供任何处理
                        true
                    } else if(result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE ) {
                        RR.i("链接地址:" + result.extra)
                        result.extra?.let { handLongPressLink(it) }
                        // 不提供任何处理
                        true
                    }else {
                        RR.i("非图片,允许默认行为")
                        // 非图片采用默认行为
                        false
                    }
                }
            }else {
                wv.setOnLongClickListener { event ->
                    val result = wv.hitTestResult
                    // Same dispatch as the API 27 branch, without logging: an image, or an image
                    // inside a link (hasLink true), goes to handLongPressImage, and a plain link
                    // goes to handLongPressLink. Returning true consumes the long click; anything
                    // else keeps the default behaviour.
                    if(result.type == WebView.HitTestResult.IMAGE_TYPE  || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        result.extra?.let {  handLongPressImage(it, result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) }
                        // 不提供任何处理
                        true
                    } else if(result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE ) {
                        result.extra?.let { handLongPressLink(it) }
                        // 不提供任何处理
                        true
                    }else {
                        // 非图片采用默认行为
                        false
                    }
                }
            }


        }

        // The clients are installed after the settings. The render-process client needs API 29, so
        // older versions run without it.
        setWebChromeClient()
        setWebViewClient()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setWebViewRenderProcessClient()
        }

        // Every download the page starts is passed to handleWebDownload, which acts only on
        // subtitles.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // 处理下载
            handleWebDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }

    }


    /**
     * 处理webview下载
     * 判断是否是字幕
     *   若是字幕，展示下载界面
     */
    fun handleWebDownload(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String ,
        contentLength: Long
    ) {
        RR.d("WebView", "检测到下载: $url ," + userAgent + ", (" + mimeType + "),---" + contentDisposition  )
        // The file name is parsed from the URL and the Content-Disposition header.
        val fileName =  SubsDownloadInfo.parseFileName(url, contentDisposition)

        val downloadUrl = url.toUri()
        // A URL with no path segment gives an empty name, so the suffix test on it fails.
        val resourceName = downloadUrl.lastPathSegment ?: ""


        //检测外部是否为字幕
        val mimeD: Boolean = mimeType.equals("application/x-subrip",true) ||
                mimeType.equals("text/vtt",true) ||
                mimeType.equals("text/x-ssa",true) ||
                mimeType.equals("application/ttml+xml",true)

        // Any one of the three tests is enough, and none of them depends on case. For example,
        // mime "text/plain" with the path "/subs/ep1.VTT" passes on the URL. A query URL such as
        // "/get?id=5" passes only if the parsed file name ends in a subtitle suffix.
        val urlD:Boolean = resourceName.endsWith(".srt", true) ||
                resourceName.endsWith(".vtt", true) ||
                resourceName.endsWith(".ass", true) ||
                resourceName.endsWith(".ssa", true)

        val fileNameD: Boolean = fileName.endsWith(".srt", true) ||
                fileName.endsWith(".vtt", true) ||
                fileName.endsWith(".ass", true) ||
                fileName.endsWith(".ssa", true)



        // Downloads that are not subtitles are only logged; nothing is fetched.
        if (mimeD || urlD  || fileNameD){
            RR.i("是字幕下载")

            // The info is set before the flag, so the alert already has its data when it is shown.
            subsDownloadInfo = SubsDownloadInfo(
                url, userAgent, fileName, mimeType, contentLength
            )

            //展示
            showDownloadSubsAlert.value = true
        } else {
            RR.i("不是字幕,不下载")
        }

    }


    /**
     * Shows the menu at once with only the link. The IO coroutine then calls exeMenuVideoLink,
     * which writes the link again on the main thread.
     */
    fun handLongPressLink(linkSrc: String) {
        onLongPressLink = linkSrc
        onLongPressImageItem = null
        onLongPressVideoItem = null
        isShowLongPressMenu.value = true

        ioLaunch {
            exeMenuVideoLink(linkSrc)
        }

    }


    /**
     * 长按图片时
     */
    fun handLongPressImage(imageUrl: String , hasLink : Boolean) {
        // Clears all three values first, so a failed or non-http press leaves nothing behind. This
        // method does not open the menu itself.
        onLongPressImageItem = null
        onLongPressVideoItem = null
        onLongPressLink = null

        if (imageUrl.startsWith("http")) {
            try {
                val uri = imageUrl.toUri()
                val resourceName = uri.lastPathSegment ?: return
                // The press is ignored when the URL has no last path segment or ImageType cannot
                // read an image type from it.
                val imageType = ImageType.parseImageType(resourceName) ?: return

                //是图片
                val okUrl = OkUrl(imageUrl,
                    referer = urlParser?.currentUrl,
                )

                // The image request is sent as an image fetch, with the current page as Referer,
                // or an empty Referer when no parser exists.
                val defaultHeader = mutableMapOf("Accept" to "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8" ,
                    "Referer" to (urlParser?.currentUrl ?: ""))
                okUrl.headers = defaultHeader

                val imageItem = ImageItem(okUrl)
                imageItem.setImageType(imageType)

                // Image loading runs on IO, so the WebView's long-click callback returns without
                // waiting for it.
                ioLaunch { loadLongPressImage(imageItem) }

                //是否有A标签 , 有则尝试获取
                if (hasLink) {
                    val currentUrl = urlParser?.currentUrl
                    if (currentUrl != null) {
                        // For an image wrapped in a link, the deep sniffer looks up the link by
                        // the image src on the current page and passes what it finds to
                        // handleLongPressImageLink.
                        urlParser?.deepSniffing?.findImageLinkBySrc(imageUrl, currentUrl, { handleLongPressImageLink(imageItem, it) })
                    }

                }

            } catch (_:Exception) {

            }
        }
    }


    /**
     * Compose state is written only on the main thread, so this switches there before setting the
     * link.
     */
    internal suspend fun exeMenuVideoLink(linkSrc: String) {
        withMain {
            onLongPressLink = linkSrc
        }

    }




    /**
     * 设置webChromeClient
     */
    private fun setWebChromeClient() {
        webView?.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                RR.i("浏览器进度：" + newProgress)
                // Converts WebView's 0 to 100 scale to 0 to 1. For example, 45 becomes 0.45, and
                // 100 becomes 1.0, which hides the bar in Main.
                viewModel.progress = newProgress / 100f
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
                viewModel.setIcon(icon)
                if (icon != null) {
                    // Icons are cached under viewModel.currentUrl as it stands when the callback
                    // fires.
                    IconCache.onReceivedIcon(viewModel.currentUrl, icon)
                }
            }

            override fun onReceivedTouchIconUrl(
                view: WebView?,
                url: String?,
                precomposed: Boolean
            ) {
                super.onReceivedTouchIconUrl(view, url, precomposed)
                if (url != null) {
                    IconCache.onReceivedTouchIconUrl(viewModel.currentUrl, url)
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                viewModel.onReceivedTitle(title)
                // The title goes to both the view model and the current page's parser; with no
                // parser, only the view model gets it.
                urlParser?.onReceivedTitle(title)

            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                RR.i("onCreateWindow调用..")
                // With a Message present, the Message goes to the shared engine with this tab's
                // incognito mode, and returning true tells WebView that a new window will be
                // supplied. A fragment built with such a Message completes it in its MyWebView
                // factory.
                resultMsg?.let {

                    var webViewEngine = DownloadEngine.webViewEngine
                    webViewEngine?.addOneView(resultMsg, incognitoMode)

                    return true
                }
                // Without a Message, the default handling applies.
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                RR.i("onShowCustomView调用..")
                // The fullscreen view from the page is passed to the view model; onHideCustomView
                // clears it again with null.
                viewModel.setFullScreenVideoView(view)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                viewModel.setFullScreenVideoView(null)
                RR.i("onHideCustomView调用..")
            }
        }
    }




    /**
     * 设置webViewClient
     */
    private fun setWebViewClient() {
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                RR.d("onPageStarted:$url" + "|canGoBack:" + view?.canGoBack() + "|canGoForward:" + view?.canGoForward())
                // Forward history is read again at the start of every page load, so the forward
                // button follows back and forward navigation.
                canGoForward = view?.canGoForward() ?: false


                viewModel.progress = 0.0f
                viewModel.onPageStarted(view, url, favicon)


                // Each page load destroys the previous parser and builds a new one for the new
                // URL, so sniffed data never carries over from one page to the next.
                urlParser?.onDestroy()
                if (url != null) {

                    urlParser =  UrlParser(url, null, false) { refreshDownloadingLinks(it) }
                    urlParser?.onPageStarted(view, url, favicon)
                }


            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Inject adblock script on page load.
                RR.d("onPageFinished:$url")
                viewModel.onPageFinish(view, url)
                // The ad-block script is injected only when the option is on and AdBlock returns a
                // script for this URL.
                if (OptionsGet.openAdBlock && url != null) {
                    val js = AdBlock.getInjectableJs(url)

                    if (js != null) {
                        view?.evaluateJavascript(js, null)
                    }
                }


                if (url != null) {
                    // Heading and link text is fetched only for http and https pages, but the tab
                    // info below is updated for every non-null URL, including the home document.
                    if (url.startsWith("https") || url.startsWith("http")) {
                        webView?.let { webview ->
                            urlParser?.fetchH1AndAHrefTextAfter3000ms(url, webview)
                        }
                    }

                    var webViewEngine = DownloadEngine.webViewEngine
                    webViewEngine?.updateTabInfo(tagId, url)
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // WebView calls this off the main thread. The order is: a custom response from
                // HttpGetSuspend first, then an ad-block check, and otherwise the request is
                // passed to the parser and null is returned so WebView loads it normally.
                if (request != null) {
                    val url = request.url
                    if (url != null) {

                        //使用过滤器拦截
                        val customResponse = HttpGetSuspend.shouldInterceptRequest(view, request, urlParser)
                        if (customResponse != null) {
                            // 返回自定义的WebResourceResponse对象给WebView
                            RR.d("使用自定义返回的WebResourceResponse")
                            return customResponse
                        }


                        //否则进行广告过滤
                        val strUrl = url.toString()

                        if (OptionsGet.openAdBlock && AdBlock.shouldBlockUrl(strUrl)) {
                            val empty = "".toByteArray()
                            // A blocked request gets an empty text/plain body instead of a network
                            // error.
                            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(empty))
                        }


                        //放行
                        urlParser?.shouldInterceptRequest(view,  request)
                    }

                }
                return super.shouldInterceptRequest(view, request)
            }


            /**
             * 当用户在网页上点击了一个带链接的内容或者是网页通过重定向要求加载一个指定URL，
             * H5可通过window.location.href发起新的请求
             */
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                RR.d("shouldOverrideUrlLoading:$url")


                // WebView loads http and https itself. Any other scheme, such as intent:, mailto:
                // or tel:, is handed to openExternalUrl on IO, and returning true stops WebView
                // from loading it.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                } else {

                    ioLaunch { openExternalUrl(url) }
                    return true
                }

            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?,
            ): Boolean {
                //下次重新获取
                loadOnReadyUrl = viewModel.currentUrl

                // Flipping the flag changes the key in Main, which rebuilds the WebView; the new
                // factory then loads loadOnReadyUrl. Returning true tells WebView that the app has
                // handled the crash, so the app process is not killed.
                onRenderProcessGoneFlag = !onRenderProcessGoneFlag
                RR.e("onRenderProcessGone")
                return true  // 表示你已经处理了渲染进程的终止事件
            }

        }

    }

    /**
     * 设置渲染器流程回调
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun setWebViewRenderProcessClient(){
        // The monitor watches the renderer only on API 29 and later, which the caller checks.
        webView?.webViewRenderProcessClient = WebViewRenderProcessMonitor()
    }




    /**
     * The WebView state is kept in the view model rather than in outState. It lasts as long as the
     * ViewModel does, and the MyWebView factory restores it with restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val webViewBundle = Bundle()
        webView?.saveState(webViewBundle)
        viewModel.webViewState = webViewBundle
    }


}
