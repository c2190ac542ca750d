/*
 * Checks the home page of MainActivity once the guide is passed, on a screen 1200dp high. The
 * tests cover dismissing the disclaimer and keeping it dismissed, opening a search engine from its
 * strip, and the bookmark and history cards opening their pages. They also check the theme dialog
 * and the card-settings dialog, which write their choices to the preferences.
 */
package com.torrovia.video.activity

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.SettingsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class MainHomeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Every test starts on the home page, past the first-run guide.
     */
    @Before fun home() = rule.passGuide()

    @Test fun disclaimerDismissedAndRemembered() {
        rule.onNodeWithText("Disclaimer").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Disclaimer").assertDoesNotExist()
        // The close is stored as is_show_disclaimer_on_home = false, so the recreated activity
        // does not show it again.
        assertFalse(OptionsPref.getBoolean("is_show_disclaimer_on_home", true))
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Search engine").assertExists()
        rule.onNodeWithText("Disclaimer").assertDoesNotExist()
    }

    @Test fun searchEngineStripOpensTheEngine() {
        rule.onNodeWithText("Bing").performClick()
        rule.waitForIdle()
        // Opening Bing takes the web view off its home page, and the search-engine strip goes
        // away.
        assertFalse(DownloadEngine.webViewEngine!!.currentIsHome.value)
        rule.onNodeWithText("Search engine").assertDoesNotExist()
    }

    @Test fun bookmarkAndHistoryCardsOpenTheirPages() {
        // Waits for the start-up loads first, so they do not overwrite the entries added next.
        awaitStartUpLoads()
        // The entries are added on an IO coroutine, so the test waits for Page B to show up on
        // home.
        ioLaunch {
            BookmarkState.addBookmark(Bookmark(url = "http://127.0.0.1/a", title = "Page A"))
            HistoryState.addHistory(WebUrl(url = "http://127.0.0.1/b", title = "Page B"))
        }
        rule.waitUntil(5000) { rule.onAllNodesWithText("Page B").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("to bookmark").performClick()
        // The bookmark page opens as its own screen, which close() ends here and use ends below.
        val bookmarks = rule.openedPage(Page.BookMark)
        rule.onNodeWithText("http://127.0.0.1/a").assertExists()
        bookmarks.close() // back to the home page
        // Brings MainActivity back to resumed before the next click on it.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithContentDescription("to history").performClick()
        rule.openedPage(Page.History).use { rule.onNodeWithText("Page B").assertExists() }
    }

    @Test fun themeModeAndCardSettingsDialogs() {
        rule.onNodeWithContentDescription("Set theme").performClick()
        rule.onNodeWithText("Dark mode").performClick()
        // Dark mode is stored as 2, both in SettingsState and in the dark_light_mode preference.
        assertEquals(2, SettingsState.darkLightMode)
        assertEquals(2, OptionsPref.getInt("dark_light_mode", 0))

        rule.onNodeWithContentDescription("Card settings").performClick()
        // The card with the test tag "card Search engine" is switched off. After Confirm, the Bing
        // strip is gone and is_show_search_engine is false.
        rule.onNode(hasTestTag("card Search engine")).performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Bing").assertDoesNotExist()
        assertFalse(OptionsPref.getBoolean("is_show_search_engine", true))
    }
}
