/*
 * Checks in a Robolectric host that confirming "Delete all" on the browser history page empties
 * HistoryState and removes the shown entry. One entry is added on the IO scope, then the page is
 * set as the content of an activity launched through ActivityScenario. The buttons are found by
 * LangState's localized strings, so the labels match whatever language is loaded. Waiting is done
 * by turning the main looper by hand, because history changes finish there.
 */
package com.torrovia.videolib.components.browser.history

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.kit.ioLaunch
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryPageTest {
    /**
     * An empty rule: it does not create its own content, but finds the composition that show sets
     * on the launched ComponentActivity.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registers ComponentActivity with the shadow package manager; without it
        // ActivityScenario.launch cannot resolve the activity.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    /** Runs the main looper until cond holds: withMain work is posted there, and rule.waitUntil here does not run it. */
    private fun idleUntil(cond: () -> Boolean) {
        // Eight-second limit; the assertTrue after the loop turns a condition that never holds
        // into a failure instead of a hang.
        val end = System.currentTimeMillis() + 8000
        while (!cond() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(cond())
    }

    // "Delete all" once did nothing on confirm.
    @Test fun deleteAllConfirmEmptiesHistory() {
        // addHistory ends on the main thread (withMain): a runBlocking on the test's main thread waited for itself.
        awaitStartUpLoads()
        val add = ioLaunch { HistoryState.addHistory(WebUrl(url = "https://a.test/page", title = "Page A")) }
        idleUntil { add.isCompleted }
        show { BrowserHistoryPage {} }
        rule.onNodeWithText("Page A").assertExists()
        rule.onNodeWithContentDescription(LangState.getString(R.string.delete_all)).performClick()
        rule.onNodeWithText(LangState.getString(R.string.confirm)).performClick()
        idleUntil { HistoryState.historyList.value.isEmpty() }
        rule.onNodeWithText("Page A").assertDoesNotExist()
    }
}
