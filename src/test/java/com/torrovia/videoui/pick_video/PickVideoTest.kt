package com.torrovia.videoui.pick_video

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.torrovia.cal.LifeCalc
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.auto_pick.AutoPickState
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.serveFolder
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickVideoTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private val base get() = "http://127.0.0.1:${server.address.port}/"
    private lateinit var activity: ComponentActivity

    @Before fun serve() {
        awaitStartUpLoads()
        dir = tmp.newFolder("www")
        server = serveFolder(dir)
    }

    @After fun stop() = server.stop(0)

    private fun show(content: @Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity = it; it.setContent(content = content) }
    }

    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue("timed out", cond())
    }

    private fun findWebView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test fun pickVideoByUrl() {
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
            "-c:v", "libx264", "v.mp4").directory(dir).start().waitFor()
        val page = base + "watch.html"
        show { PickVideoExecBody(page, mutableStateOf(true)) }
        rule.onNodeWithText(LangState.getString(R.string.extracting_video_url)).assertExists()
        // the hidden WebView opened the page; it reports the page and its video request
        val wv = findWebView(activity.window.decorView)!!
        assertTrue(shadowOf(wv).lastLoadedUrl == page)
        shadowOf(wv).webViewClient.onPageStarted(wv, page, null)
        shadowOf(wv).webViewClient.shouldInterceptRequest(wv, request(base + "v.mp4"))
        idleUntil { rule.onAllNodesWithText(LangState.getString(R.string.completed)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun clipboardAutoPick() {
        val url = base + "clip.html"
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("", url))
        LifeCalc.isResume = true
        show { AutoPickVideo() }
        rule.onNodeWithText(url).assertExists()
        assertFalse("the same text is offered once", AutoPickState.isShowAutoPick(url))
        assertFalse(AutoPickState.isShowAutoPick("https://www.youtube.com/watch?v=1"))
        assertFalse(AutoPickState.isShowAutoPick("just words"))
        AutoPickState.onCopyFromApp(base + "mine.html")
        assertFalse("copied inside the app", AutoPickState.isShowAutoPick(base + "mine.html"))
        assertTrue(AutoPickState.isShowAutoPick(base + "other.html"))
    }
}
