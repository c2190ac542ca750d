/*
 * Tests a playlist item's link refresh and the radar crawl against a local HTTP server, with the
 * test standing in for the hidden WebView. setUp starts a server that returns either the html
 * registered in pages or a file from a temporary folder, renders mp4 files with ffmpeg, and starts
 * HideWebViewHost, whose addHideWebView collects the boxes that drive reads. drive pumps the
 * Robolectric main looper and, for each new URL the first hidden WebView loads, fires the
 * WebViewClient callbacks itself and answers script evaluations with the page's html. playListItem
 * seeds the playlist, and each test edits pages before starting the code under test.
 */
package com.torrovia.videolib.core.webview.hidewebview

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.sun.net.httpserver.HttpServer
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.ioLaunch
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Hosts the hidden WebViews as MainActivity does. */
class HideWebViewHost : ComponentActivity(), HideWebViewState.WebViewInject {
    /**
     * drive only ever looks at the first box in this list.
     */
    override val hideWebViewList = mutableListOf<HideWebViewState.WebViewBox>()
    override fun addHideWebView(webView: HideWebViewState.WebViewBox) { hideWebViewList.add(webView) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { HideWebViewState.Inject(this) }
    }
}

/** A playlist item's link refreshed and its radar run, the test playing the hidden WebView for pages from 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class RadarPlayListTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    /**
     * The server is bound to port 0, so the real port is read back from it; base is usable only
     * after setUp has created the server.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}/"
    private lateinit var host: HideWebViewHost
    /** page -> its html and the media it requests */
    private val pages = HashMap<String, Pair<String, String?>>()

    @Before fun setUp() {
        awaitStartUpLoads()
        dir = tmp.newFolder("www")
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val f = dir.resolve(ex.requestURI.path.substringAfterLast('/'))
            // A page registered in pages wins over a file; e.g. /show/ep-1.html returns pages[base
            // + "show/ep-1.html"].first.
            val bytes = pages[base + ex.requestURI.path.removePrefix("/")]?.first?.toByteArray() ?: f.takeIf { it.isFile }?.readBytes()
            // Unknown paths get 404, where -1 means no body, and the exchange is closed before
            // returning.
            if (bytes == null) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
            // The type comes from the file name's extension even when the bytes came from pages,
            // so only names ending in .mp4 are sent as video.
            ex.responseHeaders.add("Content-Type", if (f.extension == "mp4") "video/mp4" else "text/html")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Needs ffmpeg on PATH; renders a 181-second black 32x32 clip at one frame a second into
        // dir, longer than the 180 s the seed relies on, and waitFor blocks until the process
        // exits.
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=black:size=32x32:rate=1:duration=181",
            "-c:v", "libx264", "v1.mp4").directory(dir).start().waitFor()
        // Both copies are byte-identical to v1.mp4, so every served video has the same length and
        // size and only its link differs.
        dir.resolve("v1.mp4").copyTo(dir.resolve("v1b.mp4"))
        dir.resolve("v1.mp4").copyTo(dir.resolve("v2.mp4"))
        // setup takes the activity through create, start and resume, so setContent has run with
        // the host before any test code.
        host = Robolectric.buildActivity(HideWebViewHost::class.java).setup().get()
    }

    @After fun stop() = server.stop(0)

    /**
     * A bare GET for a sub-resource with no headers, enough to hand the media URL to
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

    /** Runs the main looper task by task and does what the hidden WebView would: loads pages, requests their media, answers scripts. */
    private fun drive(until: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // page is the document the WebView currently shows, seen the last non-script URL acted on,
        // and answered the last script callback already given a value.
        var page = ""
        var seen: String? = null
        var answered: ValueCallback<String>? = null
        // Sixty seconds of wall time at most; if until is still false then, the assertion after
        // the loop fails with "timed out".
        val end = System.currentTimeMillis() + 60_000
        while (!until() && System.currentTimeMillis() < end) {
            // When idle, fake time moves on 10 ms so delayed posts fall due, and the real thread
            // sleeps 5 ms so server and background work can progress; otherwise exactly one task
            // runs.
            if (looper.isIdle) { looper.idleFor(Duration.ofMillis(10)); Thread.sleep(5) } else looper.runOneTask()
            // Until a hidden WebView has been added, the rest of the loop is skipped.
            val wv = host.hideWebViewList.firstOrNull()?.webView ?: continue
            val sw = shadowOf(wv)
            val url = sw.lastLoadedUrl
            // Robolectric records a javascript: load as the last loaded URL, so originalUrl is set
            // back to the page; the navigation branch is skipped, so the page is not started
            // again.
            if (url?.trim()?.startsWith("javascript:") == true) ReflectionHelpers.setField(sw, "originalUrl", page) // a script keeps the page
            else if (url != null && url != seen) {
                seen = url
                page = url
                // Only URLs registered in pages get callbacks, in the order of a real load:
                // started, media request intercepted, finished; other URLs load silently.
                pages[url]?.let { (_, media) ->
                    sw.webViewClient.onPageStarted(wv, url, null)
                    media?.let { sw.webViewClient.shouldInterceptRequest(wv, request(base + it)) }
                    sw.webViewClient.onPageFinished(wv, url)
                }
            }
            // Robolectric keeps only the latest evaluateJavascript callback; comparing by identity
            // answers each callback exactly once.
            val cb = sw.lastEvaluatedJavascriptCallback
            if (cb != null && cb !== answered) {
                answered = cb
                // Every script gets the page's whole html as a JSON string literal, e.g.
                // <video></video> becomes "<video></video>" with the quotes; an unregistered page
                // answers an empty literal.
                cb.onReceiveValue(JSONObject.quote(pages[page]?.first ?: ""))
            }
        }
        // Runs whether the loop ended by success or by the deadline.
        assertTrue("timed out", until())
    }

    /** The seed: a page's mp4 (over 180 s: a main video, whose page the radar reads), found as the browser finds it, added to the playlist as the download sheet does. */
    private fun playListItem(page: String): VideoItem {
        // The parser gets the page URL as its origin and is handed the mp4 link directly, as if
        // the browser had reported a media request.
        val parser = UrlParser(page)
        parser.checkUrl(base + "v1.mp4", null)
        // Waits until the first found video has a positive size, that is, until the parser's
        // request to the local server has come back.
        drive { parser.foundVideoList.firstOrNull()?.fileSize?.let { it > 0 } == true }
        val item = parser.foundVideoList.single()
        // drive keeps pumping the main looper while the IO job runs, so any work the add posts
        // there can proceed.
        val add = ioLaunch { PlayListState.addPlaylist(item, System.currentTimeMillis(), true) }
        drive { add.isCompleted }
        assertTrue(PlayListState.list.contains(item))
        // fromUrl must be the page the parser was built with; the refresh and the radar reload it
        // later.
        assertEquals(page, item.fromUrl)
        return item
    }

    @Test fun addToPlayListAndRefreshItsLink() {
        val seed = base + "show/ep-1.html"
        val item = playListItem(seed)
        assertTrue(item.getPlayListDir().resolve("videoItem.json").exists())
        // the page now gives the video under another link
        pages[seed] = "<video></video>" to "v1b.mp4"
        UpdateVideoItem.updateForPlayList(host, item)
        // Done only when the link has moved to v1b.mp4 and the refresh status is back to NONE.
        drive { item.okUrl.url == base + "v1b.mp4" && item.videoLinkStatus.refreshStatus.value == VideoLinkStatus.RefreshStatus.NONE }
        // The saved json must have been rewritten with the new link, not just the item in memory.
        assertTrue(item.getPlayListDir().resolve("videoItem.json").readText().contains("v1b.mp4"))
    }

    @Test fun radarSniffsThePagesLinksAndListsThemByStatus() {
        val seed = base + "show/ep-1.html"
        val item = playListItem(seed)
        // Cleared first so words left by other tests cannot change the lists; with these two words
        // ep-4 ends up ignored, while ep-2 and ep-3, though their URLs also contain show/, stay
        // listed, as asserted below.
        RadarIgnore.ignoreKeyWords.clear()
        RadarIgnore.addIgnoreKeyWords(setOf("show/", "-4"))
        // The seed links to three episodes and an about page; the about link is expected in
        // neither list.
        pages[seed] = """<h1>Show</h1><video></video><a href="ep-2.html"><img src="2.jpg">Ep 2</a><a href="ep-3.html"><img src="3.jpg">Ep 3</a>
            <a href="ep-4.html"><img src="4.jpg">Ep 4</a><a href="/about/us.html">About</a>""" to "v1.mp4"
        // ep-2 requests v2.mp4 and so should yield a video.
        pages[base + "show/ep-2.html"] = "<video></video>" to "v2.mp4"
        // ep-3 requests no media, so it should end as a failure.
        pages[base + "show/ep-3.html"] = "<p>gone</p>" to null
        RadarState.startForPlayListVideoItem(item, host)
        val radar = RadarState.radarItem.value!!
        // Waits until every listed link has either found a video or failed: one found plus one
        // failed.
        drive { radar.foundItemNum.value + radar.failCount.value == 2 }
        assertTrue(RadarState.isShow)
        // Listed in the page's link order.
        assertEquals(listOf(base + "show/ep-2.html", base + "show/ep-3.html"), radar.allLinkList.value.map { it.url })
        assertEquals(listOf(base + "show/ep-4.html"), radar.ignoreList.value.map { it.url })
        val (ok, failed) = radar.allLinkList.value.partition { it.videoItem.value != null }
        assertEquals(listOf(base + "v2.mp4"), ok.map { it.videoItem.value!!.okUrl.url })
        assertEquals(listOf(LinkStatus.END), failed.map { it.status.value })
        assertEquals(1 to 1, radar.foundItemNum.value to radar.failCount.value)
    }
}
