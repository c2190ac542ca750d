/*
 * Destroys the fragment's WebView when the owning disposable effect is disposed.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.runtime.DisposableEffectResult
import com.torrovia.videolib.RR

//自动销毁webview
class WebViewDisposer(private val webViewFragment: WebViewFragment) : DisposableEffectResult {
    override fun dispose() {
        RR.i("销毁webview。。")
        // Does nothing when webView is null.
        webViewFragment.webView?.destroy()
    }
}
