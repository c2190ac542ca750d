/*
 * Builds a WebViewEngine on a bare FragmentActivity whose content is the fragment container the
 * engine uses, then plays the WebView by calling its Robolectric shadow's clients for page start,
 * title, finish and intercepted requests. The tests cover URL and search input, opening,
 * switching, closing and saving tabs, media sniffing with key caching, history, bookmarks, ad
 * blocking and the deep-sniffing link filter. A local HTTP server serves a temporary folder in
 * which ffmpeg writes the media. The app's start-up loads are awaited first so they finish before
 * this test adds data.
 */
package com.torrovia.videolib.core.webview

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpServer
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.serveFolder
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The browser engine as the browser screen drives it; the test plays the WebView, calling the tab's clients. */
@RunWith(RobolectricTestRunner::class)
class WebViewEngineTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private val base get() = "http://127.0.0.1:${server.address.port}/"
    private lateinit var engine: WebViewEngine

    @Before fun setUp() {
        awaitStartUpLoads()
        dir = tmp.newFolder("www")
        server = serveFolder(dir)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_fragment_container_view })
        engine = DownloadEngine.createWebViewEngine(activity.supportFragmentManager) {}
    }

    @After fun stop() = server.stop(0)

    /**
     * Advances the main looper's clock in 20 ms steps, so delayed posts fire too, for up to 30
     * seconds of real time.
     */
    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertTrue("timed out", cond())
    }

    /**
     * A minimal sub-resource GET with no headers, as the WebView hands requests to
     * shouldInterceptRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    /** The current tab's WebView once its view is composed. */
    private fun webView(): WebView {
        idleUntil { engine.getCurrentWebViewFragment()?.webView != null }
        return engine.getCurrentWebViewFragment()!!.webView!!
    }

    /** What a WebView reports while it loads `url` whose title is `title`. */
    private fun load(wv: WebView, url: String, title: String) {
        // The shadow keeps the clients the tab set on the WebView, so calling them runs the tab's
        // own handlers.
        val client = shadowOf(wv).webViewClient
        client.onPageStarted(wv, url, null)
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, title)
        finish(wv, url, title)
    }

    /** Robolectric's WebView gives its URL as its title: it gives the page's title while the page finishes. */
    private fun finish(wv: WebView, url: String, title: String) {
        ReflectionHelpers.setField(shadowOf(wv), "originalUrl", title)
        shadowOf(wv).webViewClient.onPageFinished(wv, url)
        // The URL is put back so later reads of the WebView's URL give the page again.
        ReflectionHelpers.setField(shadowOf(wv), "originalUrl", url)
    }

    @Test fun openUrlSearchAndTabs() {
        engine.addOneView(base + "a.html", false)
        val wv = webView()
        // addOneView loads the URL in the new tab's WebView.
        assertEquals(base + "a.html", shadowOf(wv).lastLoadedUrl)
        SearchState.currentSearchEngine = SearchState.searchEngineList.value.first { it.name == "DuckDuckGo" }
        engine.onGo("cat videos")
        assertEquals("https://duckduckgo.com/?q=cat+videos", shadowOf(wv).lastLoadedUrl)
        engine.onGo("example.com/b")
        assertEquals("https://example.com/b", shadowOf(wv).lastLoadedUrl)

        val first = engine.currentWebViewFragmentTag!!
        // The new tab becomes current, so its incognito mode is what currentIsIncognitoMode
        // reports.
        engine.addOneView(base + "private.html", incognitoMode = true)
        load(webView(), base + "private.html", "Private")
        assertTrue(engine.currentIsIncognitoMode)
        engine.showThisFragment(first)
        assertFalse(engine.currentIsIncognitoMode)
        assertEquals(first, engine.currentWebViewFragmentTag)
        // A background tab joins the list without becoming current.
        engine.addOneView(base + "c.html", false, isBackground = true)
        assertEquals(3, engine.windowViewList.size)
        assertEquals(first, engine.currentWebViewFragmentTag)
        // Closing the current tab leaves the other two and makes the last one current.
        engine.closeWebViewFromTab(first) {}
        assertEquals(listOf(base + "private.html", base + "c.html"), engine.windowViewList.map { it.url })
        assertEquals(engine.windowViewList.last().tagId, engine.currentWebViewFragmentTag)

        // the next start reads tabInfo.txt back
        idleUntil { engine.getLocalTabInfo() == engine.windowViewList.toList() to 1 }
        // The page loaded in the incognito tab stays out of history.
        assertTrue(HistoryState.search("Private").isEmpty())
    }

    @Test fun pageMediaHistoryBookmarksAndAdBlock() {
        // A 2-second video-only clip with a keyframe every second, written into the served folder.
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
            "-c:v", "libx264", "-g", "10", "v.mp4").directory(dir).start().waitFor()
        val key = ByteArray(16) { (0xf0 + it).toByte() } // not text: served back as it is
        dir.resolve("k.key").writeBytes(key)
        // The key URI is absolute on the local server, so the parser fetches the key from there.
        dir.resolve("k.info").writeText("${base}k.key\n${dir.resolve("k.key").path}\n")
        ProcessBuilder("ffmpeg", "-v", "error", "-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1",
            "-hls_list_size", "0", "-hls_key_info_file", "k.info", "v.m3u8").directory(dir).start().waitFor()
        engine.addOneView(base + "page.html", false)
        val wv = webView()
        val fragment = engine.getCurrentWebViewFragment()!!
        val client = shadowOf(wv).webViewClient
        client.onPageStarted(wv, base + "page.html", null)
        // The answer to the mp4 request is not checked, only what the parser finds from it.
        client.shouldInterceptRequest(wv, request(base + "v.mp4"))
        // A non-null response means the tab answers the playlist request itself instead of letting
        // the WebView load it.
        assertNotNull(client.shouldInterceptRequest(wv, request(base + "v.m3u8")))
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Cat page")
        finish(wv, base + "page.html", "Cat page")
        val parser = fragment.urlParser!!
        // The mp4 and the HLS playlist become one item each, of their two classes.
        idleUntil { parser.foundVideoList.size == 2 }
        assertEquals(setOf(Mp4VideoItem::class, M3u8IndexVideoItem::class), parser.foundVideoList.map { it::class }.toSet())
        assertEquals("Cat page", fragment.viewModel.title)
        // Once the playlist's key is saved, the tab answers the key request itself with exactly
        // the served bytes.
        idleUntil { parser.savedKeyList.isNotEmpty() }
        assertArrayEquals(key, client.shouldInterceptRequest(wv, request(base + "k.key"))!!.data.readBytes())

        // History search ignores case and matches the title reported while the page loaded.
        idleUntil { HistoryState.search("cat PAGE").size == 1 }
        assertEquals(base + "page.html", HistoryState.search("cat PAGE").single().url)

        // addBookMark bookmarks the current tab's page.
        engine.addBookMark()
        idleUntil { BookmarkState.bookMarkList.value.isNotEmpty() }
        assertTrue(BookmarkState.isAdded(base + "page.html"))
        val bookmark = BookmarkState.bookMarkList.value.single()
        // Changing the fields and calling update moves the bookmark to the new URL, where isAdded
        // and findBookmark then find it.
        bookmark.title = "Cats"; bookmark.url = base + "cats.html"
        // update and delBookmark run in IO coroutines; the test waits on each job's completion.
        var job = ioLaunch { BookmarkState.update(bookmark) }
        idleUntil { job.isCompleted }
        assertTrue(BookmarkState.isAdded(base + "cats.html"))
        assertEquals("Cats", BookmarkState.findBookmark(base + "cats.html")!!.title)
        job = ioLaunch { BookmarkState.delBookmark(bookmark) }
        idleUntil { job.isCompleted }
        assertTrue(BookmarkState.bookMarkList.value.isEmpty())

        OptionsGet.openAdBlock = true
        // With ad blocking on, a request to an ad-serving host gets a non-null blocking response,
        // while a local script passes through with null.
        assertNotNull(client.shouldInterceptRequest(wv, request("https://ads.doubleclick.net/x.js")))
        assertNull(client.shouldInterceptRequest(wv, request(base + "a.js")))
        OptionsGet.openAdBlock = false
        // Off again, the same ad request passes through.
        assertNull(client.shouldInterceptRequest(wv, request("https://ads.doubleclick.net/x.js")))
    }

    @Test fun deepSniffingKeepsThePagesSimilarLinks() {
        val page = base + "show/ep-1.html"
        engine.addOneView(page, false)
        val wv = webView()
        // getLocalTabInfo aside, getLinksForResult evaluates script in the WebView; the test
        // answers through the shadow's last callback with the page HTML quoted as a JSON string,
        // the form evaluateJavascript returns strings in.
        shadowOf(wv).webViewClient.onPageStarted(wv, page, null)
        var links: List<Link>? = null
        engine.getCurrentWebViewFragment()!!.urlParser!!.deepSniffing!!.getLinksForResult { links = it }
        shadowOf(wv).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote("""<h1>Show</h1>
            <a href="/show/ep-3.html#c">Ep 3</a><a href="ep-2.html"><img src="2.jpg">Ep 2</a><a href="ep-1.html">this</a>
            <a href="/about/contact.html">About</a><a href="http://other.test/show/ep-4.html">Ep 4</a>"""))
        idleUntil { links != null }
        // Kept are same-host links under show/ other than the page itself, with fragments dropped
        // and relative hrefs resolved; ep-2 comes before ep-3 though the page lists ep-3 first,
        // and the about page and the other host are left out.
        assertEquals(listOf(base + "show/ep-2.html", base + "show/ep-3.html"), links!!.map { it.url })
        // imgUrl comes from an img inside the link, resolved against the page; ep-3's link has
        // none.
        assertEquals(listOf(base + "show/2.jpg", null), links!!.map { it.imgUrl })
        // aHrefList holds the link's text and h1 the page's heading.
        assertEquals(listOf("Ep 2") to "Show", links!![0].aHrefList to links!![0].h1)
    }
}
