/*
 * Hosts an off-screen WebView in Compose that loads a task's page so a UrlParser can watch its
 * traffic and report through the task's callback. The factory stores the WebView and a composition
 * coroutine scope on the PickVideoTask, configures settings and clients, then loads the task url.
 * Each real page start replaces the task's UrlParser, which then receives titles and intercepted
 * requests. Image and ad requests are answered locally before the parser sees them, and leaving
 * composition destroys the WebView and calls disposeTask.
 */
package com.torrovia.videoui.pick_video

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.webview.AdBlock
import com.torrovia.videolib.ext.mutedIframe
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import java.io.ByteArrayInputStream

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * PickVideoWebView是用来获取地址的
 *
 * @param pickVideoTask PickVideoTask
 */
@Composable
fun PickVideoWebViewAndroid(pickVideoTask: PickVideoTask) {
    // The scope is tied to this composition and stored on the task, so the iframe-muting loop
    // started in onPageFinished is cancelled when the composable leaves.
    val scope = rememberCoroutineScope()
    AndroidView(
        factory = { context ->
            val view = LayoutInflater.from(context).inflate(R.layout.webview, null)
            val webview = view.findViewById<WebView>(R.id.webview)!!
            pickVideoTask.webView = webview
            pickVideoTask.scope = scope
            initWebView(pickVideoTask)
            webview.loadUrl(pickVideoTask.url)
            view
        },
        modifier = Modifier
            .fillMaxSize()
            .offset(x = 10000.dp)  // 推到屏幕外
    )
    // With Unit as the key, onDispose runs once, when the composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            RR.i("销毁PickVideoWebView")
            pickVideoTask.webView?.destroy()
            disposeTask(pickVideoTask)
        }
    }
}

private fun initWebView(pickVideoTask: PickVideoTask) {
    pickVideoTask.webView?.apply {
        // Strips the "wv" token that marks a WebView user agent, e.g. "Android 10; K; wv)" becomes
        // "Android 10; K;)"; this value is used only when the task supplies no userAgent.
        val contentUA = this.settings.userAgentString.replaceFirst("\\s*wv\\s*".toRegex(), "")
        settings.userAgentString = pickVideoTask.userAgent ?: contentUA
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.allowContentAccess = true
        settings.loadWithOverviewMode = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.setSupportMultipleWindows(true)
        settings.defaultTextEncodingName = "utf-8"
        // Lets pages start media without a user tap, which this hidden view can never receive.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.pluginState = WebSettings.PluginState.ON
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.allowFileAccess = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
    // Clients are attached here, before the factory calls loadUrl, so the first page start is
    // already observed.
    setWebChromeClient(pickVideoTask)
    setWebViewClient(pickVideoTask)
}


private fun setWebChromeClient(pickVideoTask: PickVideoTask) {
    pickVideoTask.webView?.webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (title != null) {
                pickVideoTask.onReceivedTitle(title)
            }
            // The parser is given the title even when it is null, while the task only receives
            // non-null titles.
            pickVideoTask.urlParser?.onReceivedTitle(title)
            RR.i("HideWebView收到标题:$title")
        }
    }
}

private fun setWebViewClient(pickVideoTask: PickVideoTask) {
    pickVideoTask.webView?.webViewClient = object : WebViewClient() {
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            //加载触发模式本有的页面如果出现异常,直接调页面异常出口.
            if (request?.url?.toString() == pickVideoTask.url) {
                // Only an error for the exact task url counts; failing sub-resources are ignored.
                // A missing response records code 0.
                RR.i("http错误：onReceivedHttpError：${errorResponse?.statusCode},${request?.url}")
                ioLaunch {
                    pickVideoTask.respHttpCode = errorResponse?.statusCode ?: 0
                    pickVideoTask.onErr()
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            RR.i("HideWebView.onPageStarted:$url")
            // about:blank is skipped so it does not replace the parser of the real page.
            if (url != null && url != "about:blank") {
                // The previous parser is destroyed before a new one is created for the new url.
                pickVideoTask.urlParser?.onDestroy()
                pickVideoTask.urlParser = UrlParser(url, callBack = pickVideoTask.callback)
                pickVideoTask.urlParser?.onPageStarted(view, url, favicon)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            view?.mutedIframe()
            // 页面未变化时每2秒重新静音一次iframe
            pickVideoTask.scope?.launch {
                while (true) {
                    if (pickVideoTask.isEnd()) {
                        break
                    }
                    // The loop stops once the task has ended or the parser has moved to another
                    // url, so each loaded page keeps at most one live loop.
                    if (url != pickVideoTask.urlParser?.currentUrl) {
                        break
                    }
                    delay(2000)
                    // mutedIframe touches the WebView, so it is switched to the main thread.
                    withMain { view?.mutedIframe() }
                }
            }

        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // A null request yields the string "null", which matches no filter below.
            val url = request?.url.toString()
            // The match is by suffix only, so "a.jpg?x=1" is still loaded; a null data stream
            // gives an empty body.
            if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".gif")) {
                return WebResourceResponse("image/png", "UTF-8", null)
            }
            if (AdBlock.shouldBlockUrl(url)) {
                val emptyResponse = WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray(Charsets.UTF_8)))
                return emptyResponse
            }
            // The parser only observes the request; its result is ignored and the default response
            // is returned.
            pickVideoTask.urlParser?.shouldInterceptRequest(view, request)
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * 拦截非http(s)协议的页面跳转
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                RR.i("shouldOverrideUrlLoading要求打开:$url")
                return true
            }
            return false
        }
    }
}
