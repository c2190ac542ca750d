package com.torrovia.videolib.player

import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.activity.passGuide
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The in-app player overlay as a user reaches it: MainActivity, Video tab, a tap on "video 1". */
@RunWith(RobolectricTestRunner::class)
class PlayerOverlayTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun home() = rule.passGuide()
    @After fun closed() { PlayerState.openPlayer = false } // objects outlive a test

    private fun playVideo1() {
        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("video 1").performClick()
        assertTrue(PlayerState.isOpenPlayer())
    }

    @Test fun audioModeButtonLeavesTheMiniBarThatPlaysPausesReturnsAndCloses() {
        val (a) = downloadedVideos(2, durationSec = 60)
        val service = playbackService()
        playVideo1()
        rule.onNodeWithContentDescription("audio mode").performClick()
        assertFalse(PlayerState.isOpenPlayer())
        fun playing() = service.sessions.single().player.run { mediaItemCount == 2 && isPlaying }
        idleUntil("session playing") { playing() }
        rule.onNodeWithContentDescription("close").assertExists() // the mini bar, on the Video tab
        rule.onNodeWithText("Downloading").performClick()
        val playPause = hasClickAction() and hasAnySibling(hasContentDescription("close"))
        rule.onNode(playPause).performClick()
        idleUntil("paused") { !playing() }
        rule.onNode(playPause).performClick()
        idleUntil("playing again") { playing() }
        rule.onNodeWithText("video 1").performClick() // back to the video
        assertTrue(PlayerState.isOpenPlayer())
        assertSame(a, PlayerState.playItem!!.item)
        rule.onNodeWithContentDescription("audio mode").performClick()
        rule.onNodeWithContentDescription("close").performClick()
        rule.onNodeWithContentDescription("close").assertDoesNotExist()
        assertFalse(AudioPlayBackground.isAudioMode)
    }

    @Test fun pipButtonStartsPipPlayerActivityOnTheSameItem() {
        val vs = downloadedVideos(1, durationSec = 60).single()
        playVideo1()
        rule.onNodeWithContentDescription("picture in picture").performClick()
        assertFalse(PlayerState.isOpenPlayer())
        val player = PlayerState.pipData!!.player
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(PipPlayerActivity::class.java.name, intent.component!!.className)
        val pip = Robolectric.buildActivity(PipPlayerActivity::class.java, intent).setup()
        idleUntil("pip took the player") { PlayerState.pipData == null }
        assertSame(vs, PlayerState.playItem!!.item)
        assertEquals(Uri.parse(vs.playFile!!.absolutePath), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)
        pip.pause().stop().destroy()
    }

    @Test @Config(qualifiers = "h640dp") fun portraitListLeavesNextTappable() {
        downloadedVideos(2)
        playVideo1()
        rule.onNodeWithContentDescription("list").performClick()
        rule.onNodeWithContentDescription("next").performClick()
        rule.onNode(hasText("video 2") and hasAnySibling(hasContentDescription("back"))).assertExists() // its title
    }
}
