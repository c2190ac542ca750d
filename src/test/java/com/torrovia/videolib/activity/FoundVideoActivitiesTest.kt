package com.torrovia.videolib.activity

import android.app.Activity
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import com.torrovia.video.R
import com.torrovia.videolib.components.downloadmodal.M3u8Detail
import com.torrovia.videolib.components.img.ThumbFoundVideo
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.serveFolder
import java.io.File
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

/** The download sheet's thumbnail and m3u8 detail open their activities on a 2-segment HLS served from 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class FoundVideoActivitiesTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: HttpServer
    /**
     * Only valid after serve has started the server, since the port is chosen at that point.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    @Before fun serve() {
        val dir = tmp.newFolder("www")
        // Two seconds at 10 fps with a keyframe every 10 frames lets ffmpeg cut one-second
        // segments, so v.m3u8 lists two. A list size of 0 keeps every segment in the playlist.
        // ffmpeg must be on the path.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
            "-g", "10", "-c:v", "libx264", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0", "v.m3u8")
            .directory(dir).redirectErrorStream(true).start()
        // The assert message is ffmpeg's combined output, so a nonzero exit code shows its log.
        assertEquals(p.inputStream.bufferedReader().readText(), 0, p.waitFor())
        // A master playlist with a single 160x120 variant that points to v.m3u8.
        dir.resolve("master.m3u8").writeText("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=160x120\nv.m3u8\n")
        server = serveFolder(dir)
    }

    @After fun stop() = server.stop(0)

    /** Results reach Compose state through the main looper, which Compose's waitUntil leaves unturned here. */
    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to 20 s, running Robolectric's main looper each round and sleeping 5 ms so
        // background threads can post. Past the deadline, check throws "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
    }

    /** What the download sheet's list holds once the page's request for [path] reaches the parser. */
    private fun found(path: String, ready: (VideoItem) -> Boolean): VideoItem {
        val parser = UrlParser(base + "page.html").apply { checkUrl(base + path, null) }
        // singleOrNull is null while the list is empty or holds more than one item, so the wait
        // also requires exactly one item.
        idleUntil { parser.foundVideoList.singleOrNull()?.let(ready) == true }
        return parser.foundVideoList.single()
    }

    /** Taps the one clickable of [content] in a host activity and launches what it started. */
    private fun <A : Activity> openFrom(content: @Composable () -> Unit): ActivityScenario<A> {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent(content = content)
        // onNode requires exactly one clickable node in the composed content.
        rule.onNode(hasClickAction()).performClick()
        return ActivityScenario.launch(shadowOf(host).nextStartedActivity)
    }

    @Test fun thumbOpensFramePreviewThatGrabsAFrameOfTheChosenSegment() {
        val item = found("v.m3u8") { it.thumbPath != null }
        val scenario = openFrom<ShowImageActivity> { ThumbFoundVideo(item, true) }
        lateinit var vm: ShowImageViewModel
        // The provider on the activity's own store returns the same ViewModel instance the
        // activity uses.
        scenario.onActivity { vm = ViewModelProvider(it)[ShowImageViewModel::class.java] }
        // Waits until both segments are known.
        idleUntil { vm.extSize == 2 }
        // Key -1 holds the item's own thumbnail, which is shown under the default-image label
        // until a segment's frame is picked.
        assertEquals(item.thumbPath, vm.extIndexMapImage[-1])
        rule.onNodeWithText(DownloadEngine.appContext.getString(R.string.default_image)).assertExists()

        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        idleUntil { 1 in vm.imageIndexList }
        assertEquals(1, vm.currentM3u8Index)
        // The grabbed frame is a non-empty file written for that segment.
        assertTrue((vm.extIndexMapImage[1] as File).length() > 0)
        rule.onNodeWithText(DownloadEngine.appContext.getString(R.string.default_image)).assertDoesNotExist()
    }

    @Test fun m3u8DetailShowsThePlaylistTextThenItsMaster() {
        // the master's variant is fetched in turn and takes its child's place
        val master = found("master.m3u8") { (it.getDownloadVideoItem() as? M3u8IndexVideoItem)?.m3u8 != null }
        openFrom<M3u8DetailsActivity> { M3u8Detail(master) }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("#EXT-X-ENDLIST"))
        // The variant's 160x120 resolution is shown as 120P.
        rule.onNodeWithText("120P").assertExists()
        // The label tapped here switches the shown text to the master playlist.
        rule.onNodeWithText("主列表").performClick()
        rule.onNodeWithText("#EXT-X-STREAM-INF", substring = true).assertExists()
    }
}
