/*
 * Hands a URL intercepted by the WebView to installed apps, but only when the
 * allowBrowserOpenOtherApp option is on. It builds an ACTION_VIEW intent and counts the activities
 * that match it. With one match the intent is started directly, with several through a chooser,
 * and with none only the scheme is logged.
 */
package com.torrovia.videolib.core.webview

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsGet

/**
 * 负责处理WebView拦截的外部URL，如果有安装相应的app，就打开该app
 * 在有多个应用想打开该url时弹出让用户选择的菜单
 * @param url String 外部url
 */
internal suspend fun WebViewFragment.openExternalUrl(url: String) {
    try {
        if (OptionsGet.allowBrowserOpenOtherApp) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // MATCH_ALL turns off the default result filtering, so the count covers every matching
            // handler.
            val resInfo = DownloadEngine.appContext.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            //找到可以打开的App
            if (resInfo.size > 1) {
                // isAdded guards both starts, since a fragment that is not attached to an activity
                // cannot start one, and withMain runs the start on the main thread.
                if (isAdded) withMain { startActivity(Intent.createChooser(intent, "Choice")) }
            } else if (resInfo.size == 1) {
                if (isAdded) withMain { startActivity(intent) }
            } else {
                RR.i("shouldOverrideUrlLoading没有可以打开的app:" + intent.scheme)
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a bad URI or a failed start, is logged and swallowed so the calling
        // coroutine continues.
        RR.i("Intent ERR")
        e.printStackTrace()
    }
}
