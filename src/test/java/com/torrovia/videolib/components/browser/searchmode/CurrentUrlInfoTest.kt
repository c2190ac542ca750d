package com.torrovia.videolib.components.browser.searchmode

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.torrovia.videolib.core.webview.SearchState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrentUrlInfoTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    // The card's Copy and Edit buttons once did nothing.
    @Test fun copyAndEditTakeTheCurrentUrl() {
        val url = "https://a.test/watch?v=1"
        show { CurrentUrlInfo(mutableStateOf(url)) }
        rule.onNodeWithContentDescription("Copy").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
        rule.onNodeWithContentDescription("Edit").performClick()
        assertEquals(url, SearchState.inputText)
    }
}
