package com.torrovia.wall

import android.app.Application
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import cc.wallhaven.WallhavenStandIn
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallStateTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pics = File(app.cacheDir, "stand-in").apply { mkdirs() }
    private lateinit var server: WallhavenStandIn

    private fun pic(name: String, color: String) {
        val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=$color:s=90x160",
            "-frames:v", "1", File(pics, name).absolutePath).inheritIO().start()
        assertEquals(0, p.waitFor())
    }

    private fun pref() = app.getSharedPreferences("pref_private_video_downloader", 0)

    // WallState hands work to the main thread, which is this one: run it off this thread and turn the looper meanwhile.
    private fun <T> run(block: suspend () -> T): T = runBlocking {
        var result: Result<T>? = null
        // The block runs on a new thread with its own runBlocking and a 20 s timeout. Its outcome,
        // a value or an exception, is kept in result and rethrown by getOrThrow.
        val t = Thread { result = runCatching { runBlocking { withTimeout(20_000) { block() } } } }.apply { start() }
        // Idles the main looper every 5 ms until that thread ends, so main-thread work the block
        // waits on gets done.
        while (t.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        result!!.getOrThrow()
    }

    /**
     * cond is read on the main dispatcher, which run's looper turning serves. The loop ends when
     * cond holds or when run's 20 s timeout fires.
     */
    private fun waitFor(cond: () -> Boolean) = run { while (!withContext(Dispatchers.Main) { cond() }) Thread.sleep(10) }

    private fun restart() = run {
        withContext(Dispatchers.Main) {
            WallState.wallList.clear()
            WallState.wallDownloadList.clear()
            WallState.currentWallPaper = WallState.defaultWallPaper
        }
        WallState.initWall(app)
    }

    /**
     * Expects the search to leave exactly one wall; for example, cat leaves animal-cat.
     */
    private fun online(tag: String): WallPaper = run { WallState.search(tag) }.let { WallState.wallList.single() }

    /**
     * Also asserts that the download reported success.
     */
    private fun download(tag: String): WallPaper = online(tag).also { assertTrue(run { WallState.downloadWallPaper(it, null) }) }

    @Before fun setUp() {
        pic("animal-cat.jpg", "0xEEEEDD")
        pic("sea-boat.jpg", "0x112233")
        pic("sky-girls.jpg", "0x88AA44")
        server = WallhavenStandIn(pics).start()
        WallState.apiHost = server.host
        pref().edit().putBoolean("is_download_init_wall", true).commit()
        restart()
    }

    @After fun tearDown() = server.stop()

    /**
     * With the first-run flag cleared, initWall downloads the first search hit in the background
     * while default stays current, then sets the flag again.
     */
    @Test fun startShowsDefaultWallAndDownloadsFirstHitOnFirstRun() {
        assertEquals("default", WallState.currentWallPaper.id)
        assertTrue(File(WallState.currentWallPaper.localPath).exists())
        pref().edit().putBoolean("is_download_init_wall", false).commit()
        restart()
        waitFor { WallState.wallDownloadList.any { it.id == "animal-cat" } }
        assertEquals(listOf("animal-cat", "sky-girls"), WallState.wallList.map { it.id })
        assertEquals("default", WallState.currentWallPaper.id)
        waitFor { pref().getBoolean("is_download_init_wall", false) }
    }

    /**
     * A picture missing on the server makes the download return false with status failed. The wall
     * stays out of the download list, and its folder is gone after restart.
     */
    @Test fun failedDownloadIsNotListed() {
        val wall = online("cat")
        File(pics, "animal-cat.jpg").delete()
        assertFalse(run { WallState.downloadWallPaper(wall, null) })
        assertEquals("failed", wall.downloadStatus)
        assertFalse(WallState.wallDownloadList.contains(wall))
        restart()
        assertFalse(wall.dir.exists())
    }

    /**
     * The light 0xEEEEDD picture gets black text and the dark 0x112233 picture gets white.
     */
    @Test fun fontColourContrastsWithPicture() {
        val light = download("cat")
        val dark = download("boat")
        assertEquals(Color.Black, light.fontColor)
        assertEquals(Color.White, dark.fontColor)
    }

    /**
     * Cat and then boat are downloaded, and showPre makes cat current. Deleting the current wall
     * moves to boat, and after restart only default and sea-boat load.
     */
    @Test fun deleteCurrentMovesToFollowingWall() {
        download("cat")
        val boat = download("boat")
        WallState.showPre()
        val cat = WallState.currentWallPaper
        run { WallState.delWall(cat) }
        assertEquals(boat, WallState.currentWallPaper)
        waitFor { !cat.dir.exists() }
        restart()
        assertEquals(listOf("default", "sea-boat"), WallState.wallDownloadList.map { it.id })
    }
}
