/*
 * Holds one tab's observable page state, fed by the tab's WebView callbacks. onPageStarted marks
 * the tab as off home and takes the URL and favicon. onReceivedTitle stores the title and sets
 * isHome only when the title equals homeFlag. onPageFinish takes the final title and URL and then
 * records history. The icon, preview and full-screen view sit in private Compose state behind
 * their setters.
 */
package com.torrovia.videolib.core.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.torrovia.videolib.RR
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.kit.ioLaunch

/** The state of one browser tab: its page, title, icon, mode and the history it records. */
class WebViewFragmentModel : ViewModel() {
    /** The title of the blank home document (WebViewFragment.loadHome); saved tabs holding it reopen as home. */
    val homeFlag = "com.torrovia.vdBroswer.home"

    private var incognitoMode = false
    fun setIncognitoMode(incognito: Boolean) {
        incognitoMode = incognito
    }

    /**
     * A new tab counts as home until a page starts loading.
     */
    var isHome by mutableStateOf(true)
    var isPcMode by mutableStateOf(false)
    var currentUrl by mutableStateOf("")
    var title by mutableStateOf("")
    var progress by mutableFloatStateOf(1f)
    var webViewState: Bundle? = null

    private val iconState = mutableStateOf<Bitmap?>(null)
    val icon: Bitmap? get() = iconState.value
    fun setIcon(bitmap: Bitmap?) {
        iconState.value = bitmap
    }

    /** The tab preview. */
    private val captureState = mutableStateOf<Bitmap?>(null)
    val capture: Bitmap? get() = captureState.value
    fun setCapture(bitmap: Bitmap?) {
        captureState.value = bitmap
    }

    /** The page's video while it plays full screen (WebChromeClient.onShowCustomView). */
    private val fullScreenState = mutableStateOf<View?>(null)
    val fullScreenVideoView: View? get() = fullScreenState.value
    fun setFullScreenVideoView(view: View?) {
        fullScreenState.value = view
    }

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url == null) return
        isHome = false
        currentUrl = url
        favicon?.let { setIcon(it) }
    }

    fun onPageFinish(view: WebView?, url: String?) {
        if (url == null) return
        // The title is read before addHistory so the entry gets the page's title instead of the
        // URL. A home title sets isHome, which stops both the URL update and the history entry.
        view?.title?.let { if (it.isNotEmpty()) onReceivedTitle(it) }
        // A URL not starting with http leaves the last URL in place.
        if (!isHome && url.startsWith("http")) currentUrl = url
        addHistory()
    }

    fun onReceivedTitle(title: String?) {
        if (title == null) return
        this.title = title
        isHome = title == homeFlag
    }

    private var lastHistoryUrl = ""

    /** Records the page once per load, outside incognito tabs. */
    private fun addHistory() {
        val url = currentUrl
        // Skips incognito tabs, home, non-http pages and a repeat of the last recorded URL.
        // Loading A then A records one entry; A, B, A records three.
        if (incognitoMode || isHome || !url.startsWith("http") || url == lastHistoryUrl) return
        lastHistoryUrl = url
        // A page without a title is stored under its URL.
        val webUrl = WebUrl(url = url, title = title.ifEmpty { url })
        RR.i("记录历史:$url")
        // The URL and title are captured before launch, so the IO write uses this load's values.
        ioLaunch { HistoryState.addHistory(webUrl) }
    }
}
