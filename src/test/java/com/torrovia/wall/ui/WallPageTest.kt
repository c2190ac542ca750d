package com.torrovia.wall.ui

import android.app.Application
import android.os.Looper
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cc.wallhaven.WallhavenStandIn
import com.torrovia.wall.WallState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallPageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pics = File(app.cacheDir, "stand-in").apply { mkdirs() }
    private lateinit var server: WallhavenStandIn

    @Before fun setUp() {
        val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=0x112233:s=90x160",
            "-frames:v", "1", File(pics, "sea-boat.jpg").absolutePath).start()
        assertEquals(0, p.waitFor())
        server = WallhavenStandIn(pics).start()
        WallState.apiHost = server.host
        app.getSharedPreferences("pref_private_video_downloader", 0).edit().putBoolean("is_download_init_wall", true).commit()
        WallState.wallList.clear()
        // initWall hands work to the main thread, which is this one
        val t = Thread { runBlocking { WallState.initWall(app) } }.apply { start() }
        while (t.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue(System.currentTimeMillis() < end)
            rule.waitForIdle(); Thread.sleep(10)
        }
        rule.waitForIdle()
    }

    @After fun tearDown() = server.stop()

    @Test fun pageListsStandInWallsAndDownloadSetsCurrent() {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { Row { WallSettingButtons(mutableStateOf(Color.White)) {} } }
        }
        rule.onNodeWithContentDescription("Wallpapers").performClick()
        waitFor { WallState.wallList.isNotEmpty() }
        rule.onNodeWithTag("wall_sea-boat").performClick()
        waitFor { WallState.currentWallPaper.id == "sea-boat" }
        rule.onNodeWithTag("wall_search").assertDoesNotExist()
        assertTrue(File(WallState.currentWallPaper.localPath).exists())
        rule.onNodeWithContentDescription("Wallpapers").performClick()
        rule.onNodeWithTag("wall_enable").performClick()
        waitFor { WallState.isDisableWallPaper }
        rule.onNodeWithTag("wall_search").assertDoesNotExist()
        WallState.setDisableWall(false)
    }
}
