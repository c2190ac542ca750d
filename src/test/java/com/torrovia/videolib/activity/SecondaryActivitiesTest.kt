/*
 * Checks two activities opened from list items: the subtitle viewer and the long-press image
 * preview. Each item is composed in a bare host activity, a node picked by a matcher is tapped,
 * and the started intent is launched as Android would. Native graphics mode gives real bitmaps, so
 * the PNG encoding and the screen capture below work with actual pixels.
 */
package com.torrovia.videolib.activity

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.subs.SubsFolderItem
import com.torrovia.videolib.components.downloadmodal.longpress.OnLongPressMenuDialog
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SecondaryActivitiesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Taps [node] of what a caller composes in a host, and launches what it started, as Android would. */
    private fun openFrom(node: SemanticsMatcher, content: @Composable (ComponentActivity) -> Unit): ActivityScenario<ComponentActivity> {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent { content(host) }
        rule.onNode(node).performClick()
        // Fails if the tap started no activity.
        return ActivityScenario.launch(shadowOf(host).nextStartedActivity)
    }

    @Test fun subtitleRowOpensTheFileLinesInItsCharset() {
        val srt = File(app.cacheDir, "a.srt")
        // The line is encoded as GBK rather than UTF-8, so it reads back intact only if the viewer
        // decodes the file in its own charset.
        srt.writeBytes("1\n00:00:01,000 --> 00:00:02,000\n你好，世界。这是一个中文字幕的测试行，用来检查编码。\n".toByteArray(charset("GBK")))
        openFrom(hasText("a.srt")) { SubsFolderItem(srt, it) } // a row of the subtitle folder
        // The file loads asynchronously. Once the timing line shows, the text has arrived.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("00:00:01,000 --> 00:00:02,000")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("你好，世界。这是一个中文字幕的测试行，用来检查编码。").assertExists()
    }

    @Test fun longPressPreviewShowsTheLocalImage() {
        val png = File(app.cacheDir, "red.png")
        val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The item's local cache file is the red PNG, so the preview has the image on disk.
        val image = ImageItem(OkUrl("http://127.0.0.1/red.png")).apply { localCacheFile = png }
        // the image's own thumbnail in the long-press menu (its row downloads)
        val thumb = hasClickAction() and hasParent(hasText(app.getString(R.string.download_image), substring = true)) and
            !SemanticsMatcher.keyIsDefined(SemanticsProperties.Role)
        val scenario = openFrom(thumb) { OnLongPressMenuDialog(remember { mutableStateOf(true) }, image, null, null, { _, _ -> }, {}) }
        // Polls for up to ten seconds, drawing the preview window to a bitmap each time, until its
        // center pixel is pure red, meaning the image is drawn there.
        rule.waitUntil(10_000) {
            var center = 0
            // onActivity runs on the main thread, so the view is drawn there and the pixel is
            // passed out through center.
            scenario.onActivity {
                val root = it.window.decorView
                val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(shot))
                center = shot.getPixel(shot.width / 2, shot.height / 2)
            }
            center == Color.RED
        }
    }
}
