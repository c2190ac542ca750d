/*
 * Tests the in-app player overlay through MainActivity's Compose UI, reaching it the way a user
 * does: the Video tab, then a tap on "video 1". The tests cover the audio-mode mini bar, touch
 * gestures (double tap, long press, swipe and pinch), landscape entry with the lock, the PiP
 * button and the portrait list with its radar button. Several tests switch PlayerPref flags, and
 * PlayerState and PlayerPref are global, so @After sets the flags back to their defaults.
 * idleUntil and downloadedVideos provide the waiting and the test videos.
 */
package com.torrovia.videolib.player

import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeLeft
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.activity.passGuide
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import com.torrovia.videolib.pref.PlayerPref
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

    /**
     * passGuide moves past the guide so each test starts on the home screen.
     */
    @Before fun home() = rule.passGuide()
    @After fun closed() { // objects outlive a test
        PlayerState.openPlayer = false
        PlayerPref.doubleClickStartPause = true
        PlayerPref.doubleClickStartPauseEnableLock = false
        PlayerPref.enterHorizontalScreen = false
        PlayerPref.videoListOpenWhenEnter = false
    }

    private fun playVideo1() {
        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("video 1").performClick()
        assertTrue(PlayerState.isOpenPlayer())
        rule.waitForIdle() // the overlay composed
    }

    @Test fun audioModeButtonLeavesTheMiniBarThatPlaysPausesReturnsAndCloses() {
        // a is asserted below to be the item behind "video 1".
        val (a) = downloadedVideos(2, durationSec = 60)
        val service = playbackService()
        playVideo1()
        rule.onNodeWithContentDescription("audio mode").performClick()
        assertFalse(PlayerState.isOpenPlayer())
        // Playing means that the session player holds both folder videos and is actively playing.
        fun playing() = service.sessions.single().player.run { mediaItemCount == 2 && isPlaying }
        idleUntil("session playing") { playing() }
        rule.onNodeWithContentDescription("close").assertExists() // the mini bar, on the Video tab
        // Switching to the Downloading tab shows that the mini bar stays on other tabs.
        rule.onNodeWithText("Downloading").performClick()
        // The play/pause control is the clickable node that shares a parent with the close button.
        val playPause = hasClickAction() and hasAnySibling(hasContentDescription("close"))
        rule.onNode(playPause).performClick()
        idleUntil("paused") { !playing() }
        rule.onNode(playPause).performClick()
        idleUntil("playing again") { playing() }
        rule.onNodeWithText("video 1").performClick() // back to the video
        assertTrue(PlayerState.isOpenPlayer())
        assertSame(a, PlayerState.playItem!!.item)
        // Entering audio mode again, then closing the mini bar, ends audio mode entirely.
        rule.onNodeWithContentDescription("audio mode").performClick()
        rule.onNodeWithContentDescription("close").performClick()
        rule.onNodeWithContentDescription("close").assertDoesNotExist()
        assertFalse(AudioPlayBackground.isAudioMode)
    }

    /**
     * Depth-first search of the view tree for the first PlayerView.
     */
    private fun View.playerView(): PlayerView? =
        this as? PlayerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.playerView() }

    private fun screen() = rule.onAllNodes(isRoot()).onFirst() // the other root is a hidden WebView's
    /**
     * Taps at the horizontal centre, 70% of the way down the screen.
     */
    private fun doubleTap() = screen().performTouchInput { doubleClick(percentOffset(.5f, .7f)) }

    @Test fun gesturesPauseSpeedUpAndSeekUnlessTurnedOff() {
        downloadedVideos(1)
        playVideo1()
        val playerView = rule.activity.window.decorView.playerView()!!
        val player = playerView.player!!
        // Waits past 500 ms so that the swipe back to 0 below is observable.
        idleUntil("played a while") { player.currentPosition > 500 }
        doubleTap()
        assertFalse(player.playWhenReady)
        screen().performTouchInput { down(percentOffset(.5f, .7f)) }
        // Holding for one second turns on fast playback at 3x; lifting the finger restores 1x.
        rule.mainClock.advanceTimeBy(1000)
        assertEquals(3f, player.playbackParameters.speed)
        screen().performTouchInput { up() }
        assertEquals(1f, player.playbackParameters.speed)
        // Swiping left seeks back; from about half a second in, that reaches 0.
        screen().performTouchInput { swipeLeft() }
        assertEquals(0L, player.currentPosition)
        // The fingers move apart, from 0.6 and 0.5 of the height to 0.8 and 0.9, so the view
        // scales up.
        screen().performTouchInput { pinch(percentOffset(.5f, .6f), percentOffset(.5f, .5f), percentOffset(.5f, .8f), percentOffset(.5f, .9f)) }
        assertTrue(playerView.scaleX > 1f)
        PlayerPref.doubleClickStartPause = false
        doubleTap()
        // With the double-tap preference off, the paused player stays paused.
        assertFalse(player.playWhenReady)
    }

    @Test fun landscapeWhileOpenAndLockLeavesOnlyItsButtonAndTheLockEnabledGestures() {
        downloadedVideos(1)
        PlayerPref.enterHorizontalScreen = true
        playVideo1()
        // enterHorizontalScreen makes opening the player request sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, rule.activity.requestedOrientation)
        val player = rule.activity.window.decorView.playerView()!!.player!!
        rule.onNodeWithContentDescription("lock").performClick()
        // The lock hides the other controls, such as settings.
        rule.onNodeWithContentDescription("settings").assertDoesNotExist()
        doubleTap()
        // While locked, the double tap is ignored by default, so playback continues.
        assertTrue(player.playWhenReady)
        PlayerPref.doubleClickStartPauseEnableLock = true
        doubleTap()
        // doubleClickStartPauseEnableLock lets the double tap pause even while locked.
        assertFalse(player.playWhenReady)
        // Closing on the UI thread lets the overlay give back the unspecified orientation.
        rule.runOnUiThread { PlayerState.openPlayer = false }
        rule.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rule.activity.requestedOrientation)
    }

    @Test fun pipButtonStartsPipPlayerActivityOnTheItemPlaying() {
        // vs is the second video; "next" below moves playback to it before PiP.
        val vs = downloadedVideos(2, durationSec = 60).last()
        playVideo1()
        rule.onNodeWithContentDescription("next").performClick()
        rule.onNodeWithContentDescription("picture in picture").performClick()
        assertFalse(PlayerState.isOpenPlayer())
        // The player is captured from pipData before PipPlayerActivity takes it and clears the
        // field.
        val player = PlayerState.pipData!!.player
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(PipPlayerActivity::class.java.name, intent.component!!.className)
        // The activity is built from the intent MainActivity actually started.
        val pip = Robolectric.buildActivity(PipPlayerActivity::class.java, intent).setup()
        idleUntil("pip took the player") { PlayerState.pipData == null }
        assertSame(vs, PlayerState.playItem!!.item)
        assertEquals(Uri.parse(vs.playFile!!.absolutePath), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)
        pip.pause().stop().destroy()
    }

    /**
     * A 640 dp tall screen for the portrait list layout.
     */
    @Test @Config(qualifiers = "h640dp") fun portraitListLeavesNextTappable() {
        downloadedVideos(2)
        playVideo1()
        rule.onNodeWithContentDescription("list").performClick()
        rule.onNodeWithContentDescription("next").performClick()
        // After "next", the title next to the back button shows "video 2".
        rule.onNode(hasText("video 2") and hasAnySibling(hasContentDescription("back"))).assertExists() // its title
    }

    @Test @Config(qualifiers = "h640dp") fun listRadarButtonScansTheVideosPageAndShowsTheRadarList() {
        val vs = downloadedVideos(1).single()
        playVideo1()
        rule.onNodeWithContentDescription("list").performClick()
        rule.onNodeWithContentDescription("Radar").performClick()
        // Radar uses the playing video's own radar item.
        assertSame(vs.radarItem.value, PlayerState.playItem!!.radarItem!!)
        rule.onNodeWithContentDescription("Radar").assertDoesNotExist() // the folder list gave way to the radar list
    }
}
