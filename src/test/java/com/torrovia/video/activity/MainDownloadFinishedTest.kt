/*
 * Drives MainActivity past the guide, with videos put in place as already downloaded. One test
 * sets the completed-video state that the finished-download snackbar shows and plays from. The
 * other test checks that deleting a played video removes it from the Video tab's history list.
 */
package com.torrovia.video.activity

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.player.downloadedVideos
import com.torrovia.videolib.player.idleUntil
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainDownloadFinishedTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun finishedDownloadSnackbarPlaysTheVideo() {
        rule.passGuide()
        // single() fails unless exactly one video comes back.
        val id = downloadedVideos(1).single().id
        // what DownloadEvent does when a download completes while the app is in front
        DownloadController.lastCompletedVideoState.value = VideoRepository.getVideoState(id)
        // The snackbar shows the video's title after a ☑️ mark.
        rule.onNodeWithText("☑️video 1").assertExists()
        rule.onNodeWithText("Play video").performClick()
        rule.waitForIdle()
        assertTrue(PlayerState.isOpenPlayer())
    }

    // A deleted video stayed in the Video tab's play history, and a tap there opened an empty player.
    @Test fun deletedVideoLeavesThePlayHistory() {
        rule.passGuide()
        downloadedVideos(1)
        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("video 1").performClick()
        assertTrue(PlayerState.isOpenPlayer())
        rule.onNodeWithContentDescription("back").performClick()
        // Closing the player is not immediate, so the test waits until the player has actually
        // closed.
        idleUntil("player closed") { !PlayerState.isOpenPlayer() } // past the thumbnail capture
        rule.onNodeWithText("View history").assertExists()
        // The row's menu is the Button-role node next to the "video 1" text, searched in the
        // unmerged tree where the two are separate nodes.
        val menu = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnySibling(hasText("video 1"))
        rule.onNode(menu, useUnmergedTree = true).performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // The delete finishes later, so the test waits up to 5 s until no text containing "video
        // 1" remains.
        rule.waitUntil(5000) { rule.onAllNodesWithText("video 1", substring = true).fetchSemanticsNodes().isEmpty() }
        // With its only entry gone, the history section disappears too.
        rule.onNodeWithText("View history").assertDoesNotExist()
    }
}
