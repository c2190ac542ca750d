/*
 * Logs when a WebView's renderer process stops responding and when it recovers, and takes no other
 * action.
 */
package com.torrovia.videolib.core.webview

import android.webkit.WebView
import android.webkit.WebViewRenderProcess
import android.webkit.WebViewRenderProcessClient
import com.torrovia.videolib.RR

/**
 *  自定义的用于监控网页Render进程无响应的类
 */
class WebViewRenderProcessMonitor : WebViewRenderProcessClient() {
    /**
     * renderer can be null here, but neither callback reads it.
     */
    override fun onRenderProcessUnresponsive(view: WebView, renderer: WebViewRenderProcess?) {
        RR.i("没有响应！！！！onRenderProcessUnresponsive")
    }

    override fun onRenderProcessResponsive(view: WebView, renderer: WebViewRenderProcess?) {
        RR.i("恢复响应！！！！onRenderProcessResponsive")
    }
}
