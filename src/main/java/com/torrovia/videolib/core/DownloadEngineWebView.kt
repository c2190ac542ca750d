package com.torrovia.videolib.core

import androidx.fragment.app.FragmentManager
import com.torrovia.videolib.core.webview.WebViewEngine

// DownloadEngine's browser members. They stay in this file until WebViewEngine is in the build; then they belong in
// the DownloadEngine object itself (callers import them meanwhile).

private var currentWebViewEngine: WebViewEngine? = null

/**
 * 当前浏览器(MainActivity创建)
 */
var DownloadEngine.webViewEngine: WebViewEngine?
    get() = currentWebViewEngine
    set(value) {
        currentWebViewEngine = value
    }

fun DownloadEngine.createWebViewEngine(fragmentManager: FragmentManager, onNavHome: () -> Unit): WebViewEngine {
    val engine = WebViewEngine(fragmentManager, onNavHome)
    webViewEngine = engine
    return engine
}

fun DownloadEngine.webViewPause() {
    webViewEngine?.pause()
}

fun DownloadEngine.webViewResume() {
    webViewEngine?.resume()
}
