/*
 * Opens the settings page from the main menu before each test, then flips switches and picks
 * dialog choices, checking both the stored preference or engine state and what the page shows
 * after it is recreated. Recreating the activity drops its composed state, so every check after
 * recreation reads values back from storage. Rows are found by their text, and switches are found
 * by their position beside that text, because a switch is a separate node from its label. Settings
 * and engine values are global, so a test's choices stay set after it ends.
 */
package com.torrovia.video.activity

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.folder_password.LockMethod
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.hidewebview.TaskController
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs

@RunWith(AndroidJUnit4::class)
class MainSettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The settings page runs as its own ComposeActivity, set up in openSettings and closed after
     * each test.
     */
    private lateinit var settings: ActivityScenario<ComposeActivity>

    /** The top bar's main menu opens the settings page. */
    @Before fun openSettings() {
        rule.passGuide()
        rule.onNodeWithContentDescription("more").performClick()
        rule.onNodeWithText("Settings").performClick()
        settings = rule.openedPage(Page.Setting)
    }

    @After fun closeSettings() = settings.close()

    /**
     * Scrolls the row into view, so its bounds are on screen before they are read or clicked.
     */
    private fun row(label: String) = rule.onNodeWithText(label).performScrollTo()

    /** The switch on the row of this label. */
    private fun switchOf(label: String): SemanticsNodeInteraction {
        val y = row(label).fetchSemanticsNode().boundsInRoot.center.y
        // Matches the toggleable whose vertical center is within 40 px of the label's. For
        // example, a label centered at y=300 matches a switch at 320 but not one at 345. onNode
        // fails if none or more than one toggleable lies in that band.
        return rule.onNode(isToggleable() and SemanticsMatcher("beside $label") { abs(it.boundsInRoot.center.y - y) < 40 })
    }

    @Test fun switchRowsChangeAndKeepTheirSetting() {
        switchOf("Block web ads").performClick()
        switchOf("Download over Wi-Fi only").performClick()
        switchOf("MKV").performClick()
        switchOf("Do not save search history").performClick()
        // With history off, a search submitted through the engine must not be added to the saved
        // list.
        SearchState.inputText = "kittens"
        DownloadEngine.webViewEngine!!.onGo()
        assertFalse("kittens" in SearchState.searchList.value)
        assertFalse(OptionsPref.getBoolean("ad_block_enable", true))
        assertTrue(OptionsPref.getBoolean("just_wifi_download", false))
        assertTrue(OptionsGet.isAutoConvertToMp4(VideoType.Mkv))

        // After recreation, each switch's position comes from the stored preference.
        settings.recreate()
        switchOf("Block web ads").assertIsOff()
        switchOf("Download over Wi-Fi only").assertIsOn()
        switchOf("MKV").assertIsOn()
        switchOf("Do not save search history").assertIsOn()
    }

    @Test fun choiceRowsChangeAndKeepTheirSetting() {
        row("Video download location").performClick()
        rule.onNodeWithText("System album").performClick()
        rule.onNodeWithText("Confirm").performClick()
        assertEquals(DownloadLocation.PhotoAlbum, OptionsGet.lastUseLocationVideo)

        row("Maximum background tasks").performClick()
        rule.onNodeWithText("4").performClick()
        rule.onNodeWithText("Confirm").performClick()
        assertEquals(4, TaskController.maxTaskCount.value)

        // The theme row is found by its current value, and after Light mode is picked it shows
        // that text, as checked after recreation.
        row("Follow system").performClick()
        rule.onNodeWithText("Light mode").performClick()

        row("Maximum download tasks").performClick()
        rule.onNodeWithText("5").performClick()
        // This dialog confirms with "OK" instead of "Confirm".
        rule.onNodeWithText("OK").performClick()
        // Lets pending UI work settle before the stored count is read.
        rule.waitForIdle()
        assertEquals(5, OptionsPref.getInt("max_download_tasks", 0))

        settings.recreate()
        row("System album").assertExists()
        row("Light mode").assertExists()
        row("5").assertExists()
    }

    @Test fun lockMethodRowSetsAPinAndRateRowOpensTheDialog() {
        row("No password").performClick()
        rule.onNodeWithText("Custom PIN").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // The PIN is typed twice, once to set it and once to confirm it. Matching only nodes
        // inside a dialog keeps digits shown elsewhere on the page from being tapped.
        repeat(2) { "1234".forEach { rule.onNode(hasText("$it") and hasAnyAncestor(isDialog())).performClick() } }
        assertEquals(LockMethod.PIN, VerifyKit.lockMethod)
        settings.recreate()
        // After recreation, the lock row shows the chosen method as its text.
        row("Custom PIN").assertExists()

        row("Rate our app").performClick()
        rule.onNodeWithText("Your feedback is important to us").assertExists()
    }
}
