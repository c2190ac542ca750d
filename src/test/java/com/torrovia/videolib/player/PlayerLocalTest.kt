/*
 * Plays a downloaded mp4 through PlayerEngine and PlayerModel. It checks that the saved position
 * is restored and written back, and it covers play history and the stored video size. It also
 * covers starting over near the end, playback speed and the resize mode.
 */
package com.torrovia.videolib.player

import android.net.Uri
import androidx.media3.common.VideoSize
import androidx.media3.ui.AspectRatioFrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerLocalTest {
    private var model: PlayerModel? = null
    @After fun close() { model?.finish() }

    @Test fun downloadedMp4RestoresPositionSavesItAndTheSize() {
        val vs = downloadedVideos(1, durationSec = 60).single()
        vs.playPos = 1
        val activity = hostActivity()
        // For a downloaded video, startPlay reports true and opens the player.
        assertTrue(PlayerEngine.startPlay(activity, vs))
        assertTrue(PlayerState.isOpenPlayer())
        val m = openModel(activity).also { model = it }
        idleUntil("prepared") { m.player.duration > 0 }
        assertEquals(Uri.parse(vs.playFile!!.absolutePath), m.player.currentMediaItem!!.localConfiguration!!.uri)
        // playPos 1 is in seconds, so playback starts at 1000 ms or later.
        assertTrue(m.player.currentPosition >= 1000)
        // The video now heads the play history.
        assertEquals(vs, PlayHistoryState.playHistoryList.value.first().item)
        // played on: the loop saves the position each second, 300 ms early, in seconds
        idleUntil("saved") { vs.playPos >= 1 && vs.isView && m.player.currentPosition > 1700 }
        // A size reported through the player listener is stored on the video state as 64 x 48.
        m.playerListener!!.onVideoSizeChanged(VideoSize(64, 48))
        idleUntil("size") { vs.width == 64L && vs.height == 48L }
    }

    @Test fun nearTheEndStartsOverAndSpeedAndResizeApply() {
        val vs = downloadedVideos(1).single()
        vs.playPos = 1 // 2 s video, under 2 s left: start from 0
        PlayerState.playVideoState(vs)
        val m = openModel(hostActivity()).also { model = it }
        assertEquals(0L, m.currentPosition)
        m.playerActionListener.onSpeedChange(2f)
        assertEquals(2f, m.player.playbackParameters.speed)
        // One resize change from the start gives FILL, announced by the toast "Fill".
        m.playerActionListener.onChangeResizeMode()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, m.playerView.resizeMode)
        assertEquals("Fill", m.toastText)
    }
}
