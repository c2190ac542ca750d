package com.torrovia.wall

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color as AColor
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performImeAction
import androidx.test.core.app.ApplicationProvider
import cc.wallhaven.WallhavenStandIn
import androidx.lifecycle.Lifecycle
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.activity.openedPage
import com.torrovia.videoui.main.Page
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The wallpaper jobs from the app's start: MainActivity's home page and the wallpaper page it opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pics = File(app.cacheDir, "stand-in").apply { mkdirs() }
    /**
     * Holds one subfolder per wall id, each with an ori.jpg; restart reads and writes this layout,
     * with default among them.
     */
    private val wallDir = File(app.dataDir, "wall")
    private lateinit var server: WallhavenStandIn
    /**
     * Not a rule on its own; it runs inside chain, so the outer rule's preparations finish before
     * the activity launches.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every use fetches the preferences from the application of the current test.
     */
    private val pref get() = app.getSharedPreferences("pref_private_video_downloader", 0)

    // Before MainActivity starts (MyApp's initWall runs at its launch): the stand-in server with two pictures, the guide
    // seen, the first-run download done.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            pic(pics, "red-cat", "red")
            pic(pics, "green-sea", "0x00FF00")
            // A new process: WallState as the app's start finds it (the tests of this class share one class loader).
            WallState.wallList.clear()
            WallState.wallDownloadList.clear()
            WallState.wallTabIndex = 0
            // The server is started before its host is handed to WallState.apiHost.
            server = WallhavenStandIn(pics).start()
            WallState.apiHost = server.host
            // commit writes synchronously, so both flags are stored before MainActivity starts.
            pref.edit().putBoolean("is_shown_guide", true).putBoolean("is_download_init_wall", true).commit()
        }
        // The chain's outer rule wraps the activity rule, so the server stops only after the
        // activity rule has finished.
        override fun after() = server.stop()
    }).around(rule)

    private fun pic(dir: File, name: String, color: String) {
        // Draws one solid-colour 90x160 frame into <name>.jpg. The colour may be a name such as
        // red or a hex value such as 0x00FF00.
        val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=$color:s=90x160",
            "-frames:v", "1", File(dir.apply { mkdirs() }, "$name.jpg").absolutePath).start()
        assertEquals(0, p.waitFor())
    }

    // The app's workers run beside the main looper: let them run between the looper's turns.
    private fun waitFor(cond: () -> Boolean) {
        // Fails as soon as 20 s of real time pass with cond still false. Each round sleeps 50 ms
        // so worker threads progress, then lets compose settle before cond is checked again.
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50); rule.waitForIdle()
        }
    }

    // Whether the home page's left margin, where only the wallpaper is drawn, has this colour (PixelCopy of the
    // window with the hardware renderer).
    private fun shows(rgb: Int): Boolean {
        rule.waitForIdle()
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val window = rule.activity.window
        val b = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var done = false
        // The copy is requested on the UI thread. Its callback is posted to the main looper, so
        // done is set only when waitFor lets the looper turn.
        rule.runOnUiThread { PixelCopy.request(window, b, { done = true }, Handler(Looper.getMainLooper())) }
        waitFor { done }
        // x = 4 lies in the left margin and y is the vertical middle, for example row 400 of an
        // 800-pixel-tall window.
        val c = b.getPixel(4, b.height / 2)
        // A summed per-channel difference under 40 counts as a match. For example, pixel (250, 10,
        // 5) against 0xFF0000 gives 5 + 10 + 5 = 20, which matches.
        return abs(AColor.red(c) - AColor.red(rgb)) + abs(AColor.green(c) - AColor.green(rgb)) + abs(AColor.blue(c) - AColor.blue(rgb)) < 40
    }

    // The app starts again with the walls it has (plus the given ones, downloaded in this order after default).
    private fun restart(vararg walls: Pair<String, String>) {
        // The default wall's ori.jpg timestamp is the reference that orders the added walls.
        val t = File(wallDir, "default/ori.jpg").lastModified()
        walls.forEachIndexed { i, (id, color) ->
            pic(File(wallDir, id), "ori", color)
            // The folder and its ori.jpg both get default's time plus 1, 2 and so on, in argument
            // order. For example, red-cat gets t+1 and green-sea t+2, so they load after default
            // in that order.
            File(wallDir, id).let { listOf(it, it.resolve("ori.jpg")) }.forEach { it.setLastModified(t + i + 1) }
        }
        var done = false
        rule.runOnUiThread {
            // The download list and current wall are reset on the UI thread before initWall
            // rebuilds them.
            WallState.wallDownloadList.clear()
            WallState.currentWallPaper = WallState.defaultWallPaper
            // initWall suspends, so it is launched in a main-thread scope, and done marks its end
            // for waitFor.
            MainScope().launch { WallState.initWall(app); done = true }
        }
        waitFor { done }
        // Recreating the activity makes the UI read the rebuilt WallState.
        rule.activityRule.scenario.recreate()
    }

    @Test fun pageListsSearchesDownloadsAndSetsCurrentKeptAfterRestart() {
        assertTrue(shows(0x345578)) // assets/wall-default.jpg
        rule.onNodeWithContentDescription("Wallpapers").performClick()
        waitFor { WallState.wallList.size == 2 }
        rule.onNodeWithTag("wall_red-cat").assertExists()
        rule.onNodeWithTag("wall_search").performTextInput("sea")
        rule.onNodeWithTag("wall_search").performImeAction()
        waitFor { WallState.wallList.map { it.id } == listOf("green-sea") }
        rule.onNodeWithTag("wall_green-sea").performClick()
        waitFor { WallState.currentWallPaper.id == "green-sea" }
        val wall = WallState.currentWallPaper
        // Progress reaches exactly 1 once the download is complete.
        assertEquals(1f, wall.downloadProgress)
        assertTrue(wall.downloaded && wall.oriLocalFile.exists())
        rule.onNodeWithTag("wall_search").assertDoesNotExist()
        assertTrue(shows(0x00FF00))
        restart()
        assertEquals("green-sea", WallState.currentWallPaper.id)
        assertTrue(shows(0x00FF00))
    }

    /**
     * The walls are ordered default, red-cat, green-sea. Next wraps from green-sea to default,
     * Previous wraps from default to green-sea, and Random never keeps the wall already shown.
     */
    @Test fun nextPreviousAndRandomFollowDownloadOrderAndWrap() {
        restart("red-cat" to "red", "green-sea" to "0x00FF00")
        assertEquals(listOf("default", "red-cat", "green-sea"), WallState.wallDownloadList.map { it.id })
        rule.onNodeWithContentDescription("Next wallpaper").performClick()
        assertTrue(shows(0xFF0000))
        rule.onNodeWithContentDescription("Next wallpaper").performClick()
        rule.onNodeWithContentDescription("Next wallpaper").performClick()
        assertEquals("default", WallState.currentWallPaper.id)
        rule.onNodeWithContentDescription("Previous wallpaper").performClick()
        assertTrue(shows(0x00FF00))
        repeat(3) {
            val before = WallState.currentWallPaper
            rule.onNodeWithContentDescription("Random wallpaper").performClick()
            assertNotEquals(before, WallState.currentWallPaper)
        }
        // The current wall's id is saved under current_wall_id.
        assertEquals(WallState.currentWallPaper.id, pref.getString("current_wall_id", null))
    }

    // red-cat (and more) downloaded, red-cat current; the wallpaper page open on its downloaded tab.
    private fun openDownloaded(vararg more: Pair<String, String>): WallPaper {
        // Saved before restart, so initWall makes red-cat current when it reloads.
        pref.edit().putString("current_wall_id", "red-cat").commit()
        restart("red-cat" to "red", *more)
        rule.onNodeWithContentDescription("Wallpapers").performClick()
        rule.onNodeWithText("Downloaded").performClick()
        return WallState.currentWallPaper
    }

    /**
     * Crops red-cat to the screen's aspect ratio and flips its font colour. It sets the toolbar
     * opacity to 30%, then checks that all of these are read back after restart.
     */
    @Test fun cropFontColourAndOpacity() {
        val wall = openDownloaded("green-sea" to "0x00FF00")
        // The crop activity (ucrop's stand-in) runs on what the page asked for and its result goes back.
        rule.onNodeWithContentDescription("Crop red-cat").performClick()
        // The page's crop request is taken from Robolectric's record of started activities instead
        // of being launched.
        val asked = shadowOf(rule.activity).nextStartedActivityForResult
        // UCropActivity is built from the same intent and set up. Its result code and intent then
        // go back to MainActivity as the result of that request.
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, asked.intent).setup().get())
        shadowOf(rule.activity).receiveResult(asked.intent, crop.resultCode, crop.resultIntent)
        // The wall's localPath switches to a crop_ file once the result is handled.
        waitFor { wall.localPath.contains("crop_") }
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(wall.localPath, size)
        val screen = app.resources.displayMetrics
        // The crop's width-to-height ratio must be within 0.05 of the screen's; for example, a
        // 480x800 screen gives 0.6, which a 540x900 crop matches.
        assertEquals(screen.widthPixels.toFloat() / screen.heightPixels, size.outWidth.toFloat() / size.outHeight, 0.05f)
        assertEquals(wall, WallState.currentWallPaper)
        rule.onNodeWithContentDescription("Font colour").performClick()
        assertEquals(Color.Black, wall.fontColor) // white on red before
        // SetProgress with 0.3 sets the opacity slider directly, without dragging.
        rule.onNodeWithTag("wall_opacity").performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        rule.onNodeWithText("Opacity: 30%").assertExists()
        restart()
        // The crop is shown from now on; the walls keep their download order.
        assertTrue(WallState.currentWallPaper.localPath.contains("crop_"))
        assertEquals(listOf("default", "red-cat", "green-sea"), WallState.wallDownloadList.map { it.id })
        assertEquals(0.3f, WallState.toolBarOpacity, 0.001f)
    }

    @Test fun deleteAndDisable() {
        val wall = openDownloaded()
        // Waits until the online list has loaded with red-cat marked downloaded, so the later
        // check that the mark disappears has something to lose.
        waitFor { WallState.wallList.any { it.id == "red-cat" && it.downloaded } }
        rule.onNodeWithContentDescription("Delete red-cat").performClick()
        // The folder is removed off the main thread, so the test waits for it. After that, only
        // default remains downloaded.
        waitFor { !wall.dir.exists() }
        assertEquals(listOf("default"), WallState.wallDownloadList.map { it.id })
        // The online list no longer marks it downloaded.
        rule.onNodeWithText("Online wallpaper").performClick()
        rule.onNode(hasTestTag("wall_red-cat") and hasContentDescription("Downloaded")).assertDoesNotExist()
        rule.onNodeWithTag("wall_red-cat").assertExists()
        rule.onAllNodesWithContentDescription("Close").onLast().performClick() // the page's, over the disclaimer's
        // With red-cat gone and the page closed, the margin falls back to the default picture's
        // colour.
        assertTrue(shows(0x345578))
        // Disable from the settings page: kept after restart, no wallpaper and no wallpaper buttons; enabled again there.
        switchInSettings()
        restart()
        assertTrue(WallState.isDisableWallPaper)
        rule.onNodeWithContentDescription("Wallpapers").assertDoesNotExist()
        assertFalse(shows(0x345578))
        // A second toggle enables wallpapers again, and after restart both the default picture and
        // the button return.
        switchInSettings()
        restart()
        assertTrue(shows(0x345578))
        rule.onNodeWithContentDescription("Wallpapers").assertExists()
    }

    // The top bar's main menu → Settings → the Wallpaper row's switch; back to the home page.
    private fun switchInSettings() {
        rule.onNodeWithContentDescription("more").performClick()
        rule.onNodeWithText("Settings").performClick()
        // Returns a handle to the opened settings page so it can be closed after the switch is
        // tapped.
        val settings = rule.openedPage(Page.Setting)
        rule.onNodeWithTag("wall_enable").performScrollTo().performClick()
        settings.close()
        // Brings the activity back to the resumed state after the page closes.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }
}
