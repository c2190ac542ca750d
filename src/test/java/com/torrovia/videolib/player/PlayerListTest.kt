/*
 * Tests how the player moves between items and hands its player on, run under Robolectric. One
 * test steps next and previous through a folder of downloaded videos and checks which item
 * auto-play picks. Another checks playlist neighbours grouped by domain in PlayListState. A third
 * passes one player from PlayerModel to PipPlayerActivity and back. The last passes the folder to
 * the media session of the playback service in audio mode. PlayerState is shared global state, so
 * each test sets it up through playVideoState.
 */
package com.torrovia.videolib.player

import android.content.res.Configuration
import android.net.Uri
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PlayerListTest {
    private var model: PlayerModel? = null
    @After fun close() { model?.finish() }

    /**
     * The expected media URI is the play file's absolute path parsed as a URI.
     */
    private fun uri(vs: com.torrovia.videolib.data.repository.VideoState) = Uri.parse(vs.playFile!!.absolutePath)

    @Test fun nextAndPreviousFollowTheFolderList() {
        val (a, b, c) = downloadedVideos(3)
        // Starts on b, the middle of three, so both directions can be checked.
        PlayerState.playVideoState(b)
        val m = openModel(hostActivity()).also { model = it }
        m.playerActionListener.onPlayNext()
        assertSame(c, m.playItem.item)
        assertEquals(uri(c), m.player.currentMediaItem!!.localConfiguration!!.uri)
        m.playerActionListener.onPlayNext() // last one: stays
        assertSame(c, m.playItem.item)
        m.playerActionListener.onPlayPrevious()
        m.playerActionListener.onPlayPrevious()
        assertSame(a, m.playItem.item)
        // The slide list holds the whole folder: all three videos.
        assertEquals(3, m.playItem.slideList.value.size)
        // deleting the one playing moves on to the next, or back to the previous at the end
        assertSame(b, PlayItem(PlayItemType.VideoState, a).getAutoPlayVideoState())
        assertSame(b, PlayItem(PlayItemType.VideoState, c).getAutoPlayVideoState())
    }

    @Test fun playListNeighboursByDomain() {
        val items = (1..3).map { onlineItem("http://127.0.0.1/$it.mp4", emptyMap()).apply { fromUrl = "http://127.0.0.1/page" } }
        PlayListState.domainMap[PlayListState.getDomain(items[0])] = androidx.compose.runtime.mutableStateListOf(*items.toTypedArray())
        fun item(i: Int) = PlayItem(PlayItemType.VideoItem, items[i])
        assertSame(items[1], item(0).getNextPlayListVideoItem())
        assertNull(item(2).getNextPlayListVideoItem())
        assertNull(item(0).getPrePlayListVideoItem())
        assertSame(items[0], item(1).getPrePlayListVideoItem())
        // From the last item, auto-play falls back to the previous one.
        assertSame(items[1], item(2).getAutoPlayPlayListVideoItem())
        // An item whose domain has no list has no neighbours.
        assertNull(PlayItem(PlayItemType.VideoItem, onlineItem("http://x/", emptyMap())).getNextPlayListVideoItem())
    }

    @Test fun pipTakesTheSamePlayerAndHandsItBack() {
        val vs = downloadedVideos(1, durationSec = 60).single()
        PlayerState.playVideoState(vs)
        val m = openModel(hostActivity())
        // A positive duration shows that the media is prepared before the player is handed on.
        idleUntil("prepared") { m.player.duration > 0 }
        m.removePlayerListener()
        // pipData carries the live player to PipPlayerActivity; its model clears the field once it
        // takes the player.
        PlayerState.pipData = m.buildPipData()
        val pip = Robolectric.buildActivity(PipPlayerActivity::class.java).setup()
        idleUntil("pip model") { PlayerState.pipData == null } // its first autoPlay is skipped: no reload
        pip.get().onPictureInPictureModeChanged(true, Configuration())
        assertTrue(PlayerState.isPipMode())
        val trigger = PlayerState.trigger
        // the user expands the window
        ReflectionHelpers.setField(shadowOf(pip.get()), "isInPictureInPictureMode", false)
        pip.get().onPictureInPictureModeChanged(false, Configuration())
        // The lifecycle pass after the expansion finishes the PiP activity and reopens the full
        // player with fresh pipData.
        pip.pause().resume()
        assertFalse(PlayerState.isPipMode())
        assertTrue(pip.get().isFinishing)
        assertTrue(PlayerState.isOpenPlayer())
        // A changed trigger value is what the full player reacts to when reopening.
        assertTrue(trigger != PlayerState.trigger)
        val back = PlayerState.pipData!!
        assertSame(m.player, back.player) // the PiP window played on the same player
        assertSame(vs, PlayerState.playItem!!.item)
        // The new model takes the player from pipData instead of building one.
        model = openModel(hostActivity()) // the full player takes it over without reloading
        assertSame(m.player, model!!.player)
        // back to picture-in-picture, and the user dismisses the window
        model!!.removePlayerListener()
        PlayerState.pipData = model!!.buildPipData()
        val pip2 = Robolectric.buildActivity(PipPlayerActivity::class.java).setup()
        idleUntil("pip model") { PlayerState.pipData == null }
        pip2.get().onPictureInPictureModeChanged(true, Configuration())
        pip2.get().onPictureInPictureModeChanged(false, Configuration())
        // Leaving PiP without expanding and then stopping the activity ends playback, so playItem
        // is cleared.
        pip2.pause().stop()
        assertNull(PlayerState.playItem)
    }

    @Test fun audioModeHandsTheFolderToThePlaybackService() {
        val (a, b) = downloadedVideos(2, durationSec = 60)
        // Checked below as a start position of at least 1000 ms.
        b.playPos = 1
        val service = playbackService()
        PlayerState.playVideoState(b)
        val m = openModel(hostActivity())
        AudioPlayBackground.startAudioMode(m)
        assertFalse(PlayerState.isOpenPlayer())
        assertTrue(AudioPlayBackground.isAudioMode)
        // The session player receives both folder items; b is at index 1, matching the current
        // index asserted next.
        idleUntil("session playing") { service.sessions.singleOrNull()?.player?.let { it.mediaItemCount == 2 && it.duration > 0 } == true }
        val player = service.sessions.single().player
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals(uri(a), player.getMediaItemAt(0).localConfiguration!!.uri)
        assertTrue(player.currentPosition >= 1000)
        AudioPlayBackground.stopBackgroundPlay()
        assertFalse(AudioPlayBackground.isAudioMode)
    }
}
