/*
 * UI tests for taking a video from a web address. A local HTTP server serves ffmpeg-generated
 * files from a temporary folder. The test drives the main menu's extraction dialog, invokes the
 * hidden WebView client's page-start callback itself, and waits for the found video to be listed
 * and downloaded. A second test checks that a URL on the clipboard is offered once by the
 * auto-pick prompt, and which texts AutoPickState accepts. Setup waits for start-up loads before
 * starting the server, and teardown stops it.
 */
package com.torrovia.videoui.pick_video

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.torrovia.cal.LifeCalc
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.activity.passGuide
import com.torrovia.videolib.core.auto_pick.AutoPickState
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.data.repository.FolderRepository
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
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    @Before fun serve() {
        // The app's start-up loads finish before any test folder or server exists.
        awaitStartUpLoads()
        dir = tmp.newFolder("www")
        server = serveFolder(dir)
    }

    /**
     * A delay of 0 closes the server without waiting for open exchanges to finish.
     */
    @After fun stop() = server.stop(0)

    /**
     * Hosts a composable in a plain ComponentActivity. Robolectric's package manager must know
     * that activity before ActivityScenario can launch it.
     */
    private fun show(content: @Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    /**
     * Turns the looper with idle() and gives up after 30 s of real time; the final assert checks
     * cond once more, so a condition that became true on the last pass still passes.
     */
    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue("timed out", cond())
    }

    /**
     * Walks the view tree depth first and collects every WebView at any depth; a view that is
     * neither a WebView nor a group adds an empty list.
     */
    private fun webViews(v: View): List<WebView> =
        listOfNotNull(v as? WebView) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: listOf())

    /** Home, main menu → "Extract video": Download stays off until [text] is typed, then is tapped. */
    private fun pick(text: String) {
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithContentDescription("more").performClick()
        rule.onNodeWithText("Extract video").performClick()
        val download = rule.onNode(hasText("Download") and hasAnyAncestor(isDialog()))
        download.assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        download.performClick()
    }

    @Test fun pickVideoFromTheMainMenu() {
        // Writes a 2 s clip with a keyframe every 10 frames, which is 1 s at 10 fps. The next step
        // repackages it without re-encoding into an HLS playlist of 1 s segments, keeping every
        // segment, so both files carry the same 2 s video.
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
            "-c:v", "libx264", "-g", "10", "v.mp4").directory(dir).start().waitFor()
        ProcessBuilder("ffmpeg", "-v", "error", "-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1",
            "-hls_list_size", "0", "v.m3u8").directory(dir).start().waitFor()
        rule.passGuide()
        for ((file, type) in listOf("v.mp4" to "mp4", "v.m3u8" to "m3u8")) {
            pick(base + file)
            // the hidden WebView opened the URL; it reports the page start as a WebView does
            rule.waitForIdle()
            // The WebView is picked by the URL it last loaded; single fails if none or more than
            // one match.
            val wv = webViews(rule.activity.window.decorView).single { shadowOf(it).lastLoadedUrl == base + file }
            // The shadow only records the load, so the test calls the installed client's callback
            // itself, with a null favicon.
            shadowOf(wv).webViewClient.onPageStarted(wv, base + file, null)
            idleUntil { rule.onAllNodesWithText("Completed").fetchSemanticsNodes().isNotEmpty() }
            // the sheet lists the video: name, duration, size, type
            listOf(hasText(file, substring = true), hasText("00:02"), hasText("KB", substring = true), hasText(type))
                .forEach { rule.onNode(it and hasAnyAncestor(isDialog())).assertExists() }
            rule.onNodeWithText("Download video").performClick()
            // Done once the root folder's video list holds an entry named like the file, first
            // v.mp4 and then v.m3u8.
            idleUntil { FolderRepository.root.videosFlow.value.any { it.nameState == file } }
        }
        pick("just words")
        // Moving the compose clock 20 s forward lets a time-based failure appear without real
        // waiting.
        rule.mainClock.advanceTimeBy(20_000)
        rule.onNodeWithText("Video extraction failed").assertExists()
    }

    @Test fun clipboardAutoPick() {
        val url = base + "clip.html"
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("", url))
        // The prompt is composed with the app marked as resumed.
        LifeCalc.isResume = true
        show { AutoPickVideo() }
        rule.onNodeWithText(url).assertExists()
        assertFalse("the same text is offered once", AutoPickState.isShowAutoPick(url))
        // A YouTube watch link and plain words are not offered. A URL copied inside the app
        // through onCopyFromApp is suppressed, while a different page on the same server is still
        // offered.
        assertFalse(AutoPickState.isShowAutoPick("https://www.youtube.com/watch?v=1"))
        assertFalse(AutoPickState.isShowAutoPick("just words"))
        AutoPickState.onCopyFromApp(base + "mine.html")
        assertFalse("copied inside the app", AutoPickState.isShowAutoPick(base + "mine.html"))
        assertTrue(AutoPickState.isShowAutoPick(base + "other.html"))
    }
}
