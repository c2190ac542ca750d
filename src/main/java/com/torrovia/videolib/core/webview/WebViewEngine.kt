/*
 * Keeps the browser's tabs as WebViewFragments inside one FragmentManager container, each keyed by
 * its tagId, and mirrors them as TabInfo entries in the Compose-observable windowViewList.
 * currentWebViewFragmentTag and currentFragment mark the visible tab. showThisFragment shows that
 * tab and hides and pauses every other one. It then saves the tab list as JSON to tabInfo.txt,
 * which getLocalTabInfo reads back. getCurrentWebViewFragment creates a blank foreground tab when
 * no tab is current, so most actions create a tab rather than fail.
 */
package com.torrovia.videolib.core.webview

import android.graphics.Bitmap
import android.os.Message
import android.webkit.CookieManager
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentManager
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch
import org.json.JSONArray
import org.json.JSONObject

class WebViewEngine(
    var fragmentManager: FragmentManager,
    val onNavHome: () -> Unit,
) {

    companion object {
        var aspectRatio = 0.85f

        /**
         * 清理所有网站的cookie
         */
        fun clearAllWebSiteCookie() {
            // Session cookies are removed first, then all cookies; flush only runs when the
            // callback reports that cookies were removed.
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookies { value ->
                RR.i("清除所有网站Cookie:" + value)
                if (value) {
                    cookieManager.flush()
                }
            }
        }

    }

    var searchMode by mutableStateOf(false)
    var isUsingSearchBar by mutableStateOf(false)

    /**
     * Order is tab creation order; it becomes the saved "index" and decides which tab takes over
     * when the current one is closed (the last entry).
     */
    val windowViewList = mutableStateListOf<TabInfo>()
    internal var currentFragment by mutableStateOf<WebViewFragment?>(null)

    /**
     * Falls back to false when no tab exists, so search history is recorded in that case.
     */
    val currentIsIncognitoMode by derivedStateOf {
        currentFragment?.let {
            return@derivedStateOf it.incognitoMode
        } ?: return@derivedStateOf false
    }


    internal var scanQrCodeResult by mutableStateOf("")

    /**
     * 二维码
     */
    internal var qrCodeBitMap = mutableStateOf<Bitmap?>(null)
    /**
     * Holds the URL that was encoded, set before encoding, so a failed encode leaves the new text
     * beside the previous bitmap.
     */
    internal var qrCodeBitMapText by mutableStateOf("")

    /**
     * Encodes the current tab's URL as a 400x400 QR bitmap; exceptions are only printed and the
     * bitmap keeps its old value.
     */
    fun generateQRCode() {
        getCurrentWebViewFragment()?.let { f ->
            f.viewModel?.let { viewModel ->
                try {
                    val barcodeEncoder = BarcodeEncoder()
                    qrCodeBitMapText = viewModel.currentUrl
                    qrCodeBitMap.value = barcodeEncoder.encodeBitmap(
                        viewModel.currentUrl,
                        BarcodeFormat.QR_CODE,
                        400,
                        400
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }




    /**
     * webview 返回
     */
    fun onGoBack(onNavBack: () -> Unit) {
        // Order matters: a home page closes the tab first, then WebView history is used, then the
        // tab is closed, and a lone tab without history reloads home.
        getCurrentWebViewFragment()?.let { fragment ->
            /**
             * viewModel.isHome
             * 1、只剩最后一个window  可能还能后退，因为是单页应用
             * 2、不只一个window  相当于点击了叉号
             */
            if (fragment.viewModel.isHome) {
                // With only one tab this reloads home and calls onNavBack instead of removing
                // anything.
                closeWebViewFromTab(fragment.tagId, onNavBack)
                return
            }

            if (fragment.webView?.canGoBack() == true) {
                fragment.webView?.goBack()
                return
            } else {
                // Example: two tabs and no history closes this tab and shows the last remaining
                // one; one tab reloads home.
                if (windowViewList.size > 1) {
                    closeWebViewFromBackPress(fragment.tagId, onNavBack)
                    return
                } else {
                    RR.i("返回按钮，loadhome")
                    fragment.loadHome()
                }
            }
        }
    }

    fun onGo(
        text: String? = null,
        isPcMode: Boolean = false,
    ) {
        RR.i("onGo:" + text)
        // A null text falls back to whatever is in the search bar.
        var loadText: String = text ?: SearchState.inputText

        // Non-URL input becomes a search, e.g. "cats" is appended URL-encoded to the current
        // engine's url; history stores the trimmed inputText, only outside incognito and only when
        // non-empty.
        if (!UrlKit.isValidUrl(loadText)) {
            loadText = SearchState.currentSearchEngine.url + UrlKit.encodeUrl(loadText)

            if (!currentIsIncognitoMode) {
                if (SearchState.inputText.trim().isNotEmpty()) {
                    //当前不是无痕模式，且输入框内容不为空，则保存搜索值
                    SearchState.onSearch(SearchState.inputText.trim())
                }
            }
        }

        // May create a blank tab first; the fragment is resumed before mode and URL are applied,
        // then home navigation is triggered.
        getCurrentWebViewFragment()?.let { fragment ->
            fragment.resume()
            fragment.setPcMode(isPcMode, false)
            fragment.loadUrl(loadText)
            onNavHome()
        } ?: run {
            RR.i("当前浏览器窗口为空currentFragment")
        }
    }

    fun setPcModeChange() {
        getCurrentWebViewFragment()?.let { fragment ->
            fragment.setPcModeChange()
        }
    }

    /**
     * URL and title are read inside the IO coroutine, so they reflect the page at that moment, not
     * at the click.
     */
    fun addBookMark(){
        getCurrentWebViewFragment()?.let { webViewFragment ->
            ioLaunch {
                val bookmark = Bookmark(
                    url = webViewFragment.viewModel.currentUrl,
                    title = webViewFragment.viewModel.title,
                )
                BookmarkState.addBookmark(
                    bookmark = bookmark
                )
            }
        }
    }


    /**
     * 新建一个窗口
     */
    fun addOneView(url: String, incognitoMode: Boolean, isBackground: Boolean = false) {
        // Committing after state is saved would throw, so the method returns before anything is
        // added to the list either.
        if (fragmentManager.isStateSaved) {
            RR.e("fragmentManager.isStateSaved==true")
            return
        }
        val webViewFragment =
            WebViewFragment.newInstance(
                resultMsg = null,
                incognitoMode = incognitoMode
            )
        webViewFragment.loadOnReadyUrl = url
        // A background tab is added hidden and leaves the current tab unchanged.
        if (isBackground) {
            fragmentManager.beginTransaction().add(
                R.id.main_fragment_container_view,
                webViewFragment,
                webViewFragment.tagId
            ).hide(webViewFragment)
                .commit()

        } else {
            fragmentManager.beginTransaction().add(
                R.id.main_fragment_container_view, webViewFragment,
                webViewFragment.tagId
            ).commit()
            // The new tab is not in windowViewList yet, so showThisFragment hides the others but
            // skips this one, which stays visible because it was added unhidden.
            currentWebViewFragmentTag = webViewFragment.tagId
            currentFragment = webViewFragment
            showThisFragment(webViewFragment.tagId)
        }

        windowViewList.add(
            TabInfo(
                webViewFragment.tagId,
                url,
                incognitoMode
            )
        )

    }

    /**
     * Calling addOneView() with no arguments resolves to this overload, since the other one needs
     * a url.
     */
    fun addOneView(resultMsg: Message? = null, incognitoMode: Boolean = false, isBackground: Boolean = false) {
        if (fragmentManager.isStateSaved) {
            RR.e("fragmentManager.isStateSaved==true")
            return
        }

        val webViewFragment = WebViewFragment.newInstance(resultMsg = resultMsg, incognitoMode = incognitoMode)
        // Added to the list before the transaction, with "about:blank" as its URL until
        // updateTabInfo changes it.
        windowViewList.add(TabInfo(webViewFragment.tagId, "about:blank", incognitoMode))
        if (isBackground) {
            fragmentManager.beginTransaction().add(
                R.id.main_fragment_container_view,
                webViewFragment,
                webViewFragment.tagId
            ).hide(webViewFragment)
                .commit()

        } else {
            fragmentManager.beginTransaction().add(
                R.id.main_fragment_container_view, webViewFragment,
                webViewFragment.tagId
            ).commit()
            currentWebViewFragmentTag = webViewFragment.tagId
            currentFragment = webViewFragment
            showThisFragment(webViewFragment.tagId)
        }


    }

    /**
     * Uses one transaction per tab, and tabs whose fragment is not found are skipped; the shown
     * tab becomes current before the list is saved.
     */
    fun showThisFragment(tag: String) {
        windowViewList.forEach { data ->
            fragmentManager.findFragmentByTag(data.tagId)?.let {
                fragmentManager.beginTransaction().apply {
                    if (tag == data.tagId) {
                        show(it)
                        (it as WebViewFragment).resume()
                        currentWebViewFragmentTag = tag
                        currentFragment = it
                    } else {
                        hide(it)
                        (it as WebViewFragment).pause()
                    }
                }.commit()
            }
        }
        saveAllTabInfo()
    }

    /**
     * Stays null until a tab is shown; while null, getCurrentWebViewFragment creates a tab.
     */
    var currentWebViewFragmentTag: String? = null

    /**
     * 获取当前显示的webView
     */
    fun getCurrentWebViewFragment(): WebViewFragment? {
        return if (currentWebViewFragmentTag != null) {
            getWebViewFragment(currentWebViewFragmentTag!!)
        } else {
            // executePendingTransactions makes the just-committed fragment findable by tag; if the
            // manager's state is saved, no tab is made and null is returned.
            addOneView()
            fragmentManager.executePendingTransactions()
            if (currentWebViewFragmentTag != null) {
                getWebViewFragment(currentWebViewFragmentTag!!)
            } else {
                null
            }
        }
    }

    fun getWebViewFragment(tag: String): WebViewFragment? {
        fragmentManager.findFragmentByTag(tag)?.let {
            // Any fragment stored under a tab tag must be a WebViewFragment or this cast throws.
            return it as WebViewFragment
        }
        return null
    }


    /**
     * Linear scan; the first matching tagId wins.
     */
    fun findTabByTagId(tagId: String): TabInfo? {
        for (tabInfo in windowViewList) {
            if (tabInfo.tagId == tagId) {
                return tabInfo
            }
        }
        return null
    }

    fun updateTabInfo(
        tabId: String,
        newUrl: String,
    ) {
        // Unknown tab ids are ignored and nothing is saved.
        findTabByTagId(tabId)?.let { tabInfo ->
            tabInfo.url = newUrl
            saveAllTabInfo()
        }
    }

    /**
     * The JSON is built on the calling thread and written on an IO coroutine, replacing the whole
     * file each time.
     */
    fun saveAllTabInfo() {
        val file = DownloadEngine.appContext.dataDir.resolve("tabInfo.txt")
        val jsonArray = JSONArray()
        var index = 0
        var currentIndex = 0
        val rootObject = JSONObject()

        windowViewList.forEach { tabInfo ->
            val tabObject = JSONObject()
            tabObject.put("index", index)
            tabObject.put("tabId", tabInfo.tagId)
            tabObject.put("url", tabInfo.url)
            tabObject.put("incognitoMode", tabInfo.incognitoMode)
            jsonArray.put(tabObject)
            // Example: three tabs with the second current gives currentIndex 1; if no tab matches,
            // currentIndex stays 0.
            if (tabInfo.tagId == currentWebViewFragmentTag) {
                currentIndex = index
            }
            index++
        }

        rootObject.put("currentIndex", currentIndex)
        rootObject.put("windowViewList", jsonArray)

        ioLaunch {
            RR.i("保存tab 信息,当前index:" + currentIndex)
            file.writeText(rootObject.toString())
        }
    }

    fun getLocalTabInfo(): Pair<List<TabInfo>, Int> {
        val file = DownloadEngine.appContext.dataDir.resolve("tabInfo.txt")
        try {
            // A missing file, bad JSON or missing key throws, which ends in the empty list and
            // index 0 below.
            val rootObject = JSONObject(file.readText())
            val jsonArray = rootObject.getJSONArray("windowViewList")
            val currentIndex = rootObject.getInt("currentIndex")

            val list = mutableListOf<TabInfo>()
            RR.i("tabInfo.txt:" + jsonArray.length())
            // Order comes from array position; the saved "index" field is not read.
            for (i in 0 until jsonArray.length()) {
                val tabObject = jsonArray.getJSONObject(i)
                val tagId = tabObject.getString("tabId")
                val url = tabObject.getString("url")
                val incognitoMode = tabObject.getBoolean("incognitoMode")
                list.add(TabInfo(tagId, url, incognitoMode))
            }
            return Pair(list, currentIndex)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(emptyList(), 0)
    }

    /**
     * 从tab上面关闭
     */
    fun closeWebViewFromTab(tag: String, onNavBack: () -> Unit) {
        //整个浏览器只有一个窗口
        if (windowViewList.size == 1) {
            // Reloads home on the visible fragment, which may differ from tag, and keeps the tab.
            currentFragment?.loadHome()
            onNavBack()
            return
        }

        // This local holds a transaction and shadows the currentFragment property.
        val currentFragment = fragmentManager.beginTransaction()
        getWebViewFragment(tag)?.let { currentFragment.remove(it) }
        currentFragment.commit()
        // The TabInfo is dropped even when no fragment was found for the tag.
        findTabByTagId(tag)?.let {
            windowViewList.remove(it)
        }


        /**
         * 为什么有时会删除后，currentWebViewFragmentTag 与 tag 不等
         */
        if (currentWebViewFragmentTag == tag) {
            RR.i("一样：" + currentWebViewFragmentTag + "-" + tag)
            //设置最后一个tab展示
            if (windowViewList.isNotEmpty()) {
                RR.i("设置当前的fragment：" + windowViewList.last())
                windowViewList.last().let {
                    currentWebViewFragmentTag = it.tagId
                    showThisFragment(it.tagId)
                }
            }
        } else {
            //会是从哪个位置关闭的呢
            RR.i(
                "为什么会不一样："
                        + currentWebViewFragmentTag
                        + "-"
                        + tag
            )

        }
    }

    fun pause() {
        currentFragment?.let {
            // Pausing or resuming is skipped when the fragment is not attached.
            if (it.isAttach) {
                it.pause()
            }
        }
    }

    fun resume() {
        currentFragment?.let {
            if (it.isAttach) {
                it.resume()
            }
        }
    }

    fun closeWebViewFromBackPress(tag: String, onNavBack: () -> Unit) {
        // onGoBack calls this only with more than one tab, so a single tab is left untouched.
        if (windowViewList.size == 1) {//其实不会走到这里
            return
        }
        RR.e("关闭页面:closeWebViewFromBackPress")
        closeWebViewFromTab(tag, onNavBack)

        // Shows the current tab again after the close, which saves the tab list a second time.
        currentWebViewFragmentTag?.let {
            showThisFragment(it)
        }
        // Calls the fragment's onResume directly on whichever tab is now current.
        getCurrentWebViewFragment()?.onResume()
    }



    /**
     * Reports true when no fragment is current or it is detached; otherwise it follows the view
     * model's isHome, with a missing view model giving false.
     */
    val currentIsHome: State<Boolean> = derivedStateOf {
        if (currentFragment?.isAttach == true) {
            currentFragment?.viewModel?.let {
                if (it.isHome) {
                    return@derivedStateOf true
                }
            }
            return@derivedStateOf false

        } else {
            return@derivedStateOf true
        }
    }


}
