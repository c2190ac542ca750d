package com.torrovia.video.activity

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.player.downloadedVideos
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainDownloadFinishedTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun finishedDownloadSnackbarPlaysTheVideo() {
        rule.passGuide()
        val id = downloadedVideos(1).single().id
        // what DownloadEvent does when a download completes while the app is in front
        DownloadController.lastCompletedVideoState.value = VideoRepository.getVideoState(id)
        rule.onNodeWithText("☑️video 1").assertExists()
        rule.onNodeWithText("Play video").performClick()
        rule.waitForIdle()
        assertTrue(PlayerState.isOpenPlayer())
    }
}
