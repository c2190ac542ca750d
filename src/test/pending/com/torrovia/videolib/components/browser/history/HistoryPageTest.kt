package com.torrovia.videolib.components.browser.history

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.data.room.WebUrl
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryPageTest {
    @get:Rule val rule = createComposeRule()

    // "Delete all" once did nothing on confirm.
    @Test fun deleteAllConfirmEmptiesHistory() {
        runBlocking { HistoryState.addHistory(WebUrl(url = "https://a.test/page", title = "Page A")) }
        rule.setContent { BrowserHistoryPage {} }
        rule.onNodeWithText("Page A").assertExists()
        rule.onNodeWithContentDescription(LangState.getString(R.string.delete_all)).performClick()
        rule.onNodeWithText(LangState.getString(R.string.confirm)).performClick()
        rule.waitUntil(5000) { HistoryState.historyList.value.isEmpty() }
        rule.onNodeWithText("Page A").assertDoesNotExist()
    }
}
