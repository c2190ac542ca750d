/*
 * Two confirmation dialogs built on ConfirmCommon for wiping browser data. Each passes its title
 * and tip strings, and the trailing lambda runs the clearing work and then toasts the same title
 * string.
 */
package com.torrovia.videolib.components.browser

import android.webkit.WebStorage
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.kit.SysKit

/** Asks, then clears every site's cookies. */
@Composable
fun ConfirmClearAllWebSiteCookie(state: MutableState<Boolean>) {
    ConfirmCommon(state, LangState.getString(R.string.clear_cookies), LangState.getString(R.string.clear_cookie_tips)) {
        WebViewEngine.clearAllWebSiteCookie()
        SysKit.toast(LangState.getString(R.string.clear_cookies))
    }
}

/** Asks, then clears the WebView cache and every site's stored data. */
@Composable
fun ConfirmClearAllWebSiteCache(state: MutableState<Boolean>) {
    // Read during composition, because LocalContext can only be read in composable code and not
    // inside the confirm callback.
    val context = LocalContext.current
    ConfirmCommon(state, LangState.getString(R.string.clear_cache), LangState.getString(R.string.clear_cache_tips)) {
        // A throwaway WebView exists only to call clearCache(true), which also drops disk cache
        // files; it is destroyed straight after.
        WebView(context).apply {
            clearCache(true)
            destroy()
        }
        // Removes the web storage data, such as local storage, for every origin.
        WebStorage.getInstance().deleteAllData()
        SysKit.toast(LangState.getString(R.string.clear_cache))
    }
}
