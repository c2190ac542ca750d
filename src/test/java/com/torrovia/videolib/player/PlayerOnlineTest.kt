/*
 * Serves an mp4 from a local HttpServer and opens ExoPlayerActivity from the intent that a
 * PlayerEngine call starts. It checks the played Uri, the forwarded request headers, the playlist
 * origin and the saved position. A downloaded video's preview must play its local file.
 * Robolectric records started intents instead of launching them, so each test builds the activity
 * from the recorded intent.
 */
package com.torrovia.videolib.player

import android.content.Intent
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.httpkit.VideoType
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PlayerOnlineTest {
    @get:Rule val tmp = TemporaryFolder()

    private var controller: ActivityController<ExoPlayerActivity>? = null
    /**
     * Pauses, stops and destroys the activity the test built, so its player is released.
     */
    @After fun close() { controller?.pause()?.stop()?.destroy() }

    private fun play(intent: Intent): ExoPlayerActivity =
        Robolectric.buildActivity(ExoPlayerActivity::class.java, intent).setup().also { controller = it }.get()

    /**
     * The Referer header of every request the server received, null where absent; it is filled
     * from server threads, hence the synchronized access.
     */
    private val referers = mutableListOf<String?>()

    private fun serve(): HttpServer {
        // Every request gets these same bytes, with status 200 and their exact length.
        val bytes = makeMp4(tmp.root.resolve("v.mp4")).readBytes()
        // Port 0 lets the system pick a free port, read back through server.address.port.
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v.mp4") { ex ->
                synchronized(referers) { referers += ex.requestHeaders.getFirst("Referer") }
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    @Test fun previewFromTheSheetPlaysTheServedMp4WithItsHeaders() {
        val server = serve()
        try {
            val url = "http://127.0.0.1:${server.address.port}/v.mp4"
            val host = hostActivity()
            // The Referer goes into the item's headers, and the server should see it on every
            // request the player makes.
            PlayerEngine.startPreViewPlay(host, onlineItem(url, mapOf("Referer" to "http://127.0.0.1/page")))
            val intent = shadowOf(host).nextStartedActivity
            // The started intent carries the video type as a serializable extra.
            assertEquals(VideoType.Mp4, intent.getSerializableExtra("video_type"))
            val activity = play(intent)
            val player = activity.playerModel!!.player
            idleUntil("prepared") { player.duration > 0 }
            assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
            // Every request carried the Referer, so the item's headers reached the player's
            // requests.
            assertTrue(synchronized(referers) { referers.isNotEmpty() && referers.all { it == "http://127.0.0.1/page" } })
        } finally {
            server.stop(0)
        }
    }

    @Test fun playListItemPlaysInTheFullPlayerAndKeepsItsPosition() {
        val server = serve()
        try {
            val item = onlineItem("http://127.0.0.1:${server.address.port}/v.mp4", emptyMap())
            // The playlist is shared state: it is cleared, then holds only this item.
            PlayListState.list.clear()
            PlayListState.list += item
            val host = hostActivity()
            // Starts the full player for the item rather than the preview.
            PlayerEngine.startPlay(host, item, null)
            val model = play(shadowOf(host).nextStartedActivity).playerModel!!
            assertSame(item, model.playItem.item)
            // The play item is marked as coming from the playlist.
            assertEquals(VideoItemFrom.PlayList, model.playItem.videoItemFrom)
            // The position is saved on the online item itself once a second has played.
            idleUntil("position saved") { item.playPos >= 1 }
        } finally {
            server.stop(0)
        }
    }

    @Test fun downloadedVideoPreviewPlaysItsFileFromTheSavedPosition() {
        val vs = downloadedVideos(1, durationSec = 60).single()
        // 1 s saved; the preview must still start from it.
        vs.playPos = 1
        val host = hostActivity()
        PlayerEngine.startPreViewPlay(host, vs)
        val activity = play(shadowOf(host).nextStartedActivity)
        val player = activity.playerModel!!.player
        idleUntil("prepared") { player.duration > 0 }
        // A downloaded video's preview plays its local file, not its original URL.
        assertEquals(Uri.parse(vs.playFile!!.absolutePath), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.currentPosition >= 1000)
    }
}
