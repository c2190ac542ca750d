/*
 * Drives MainActivity past the first-run guide before each test, then taps its navigation and
 * checks which screen each tab shows, reading MainState for the selected tab and the page stack.
 * Each screen is recognised by a text only it shows, so a switch is checked by the new screen's
 * text appearing and the old one's disappearing. The landscape test runs under Robolectric's
 * "land" qualifier.
 */
package com.torrovia.video.activity

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class MainNavTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun home() = rule.passGuide()

    @Test fun bottomBarSwitchesHomeDownloadingDownloaded() {
        rule.onNodeWithText("Downloading").performClick()
        rule.onNodeWithText("Download list").assertExists()
        rule.onNodeWithText("Search or enter web address").assertDoesNotExist()
        rule.onNodeWithText("Video").performClick()
        // Video is the third tab, so tapping it selects index 2.
        assertEquals(2, MainState.bottomBarIndex)
        rule.onNodeWithText("Root folder").assertExists()
        rule.onNodeWithText("Download list").assertDoesNotExist()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Search or enter web address").assertExists()
    }

    @Test fun downloadingMenuOpensTheHistoryPage() {
        rule.onNodeWithText("Downloading").performClick()
        // The clickable node that shares a parent with the "Download list" title is that screen's
        // menu button.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Download list"))).performClick()
        rule.onNodeWithText("Download history").performClick()
        // openedPage checks that MainActivity asked for the history page and launches it, and
        // closing it returns to the main screen.
        rule.openedPage(Page.DownloadingHistory).close()
        assertEquals(Page.Home, MainState.currentPage) // the main screen's own page stack stays as it was
    }

    @Test @Config(qualifiers = "land") fun railInLandscape() {
        // Landscape has no bottom bar, so its tab tag is absent, while the same labels still
        // switch screens.
        rule.onNodeWithTag("bottom_nav_1").assertDoesNotExist()
        rule.onNodeWithText("Video").performClick()
        rule.onNodeWithText("Root folder").assertExists()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Search or enter web address").assertExists()
    }
}
