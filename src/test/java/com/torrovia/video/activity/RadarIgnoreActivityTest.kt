/*
 * Tests the ignore-rule list end to end. The radar menu opens RadarIgnoreActivity, a rule typed
 * there is saved to a file and then filters the links the radar finds, and deleting the rule
 * empties the file. The RadarItem is built over an inject object with no hidden WebViews, and its
 * menu is hosted in a bare activity whose started intent is launched as Android would.
 */
package com.torrovia.video.activity

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrovia.video.R
import com.torrovia.videolib.components.radar.RadarMenu
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnore
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadarIgnoreActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun ruleAddedInTheListHidesMatchingRadarLinksThenIsRemoved() {
        // The keyword list is global, so clearing it keeps rules from other tests from filtering
        // the links below.
        RadarIgnore.ignoreKeyWords.clear()
        val radar = RadarItem(object : HideWebViewState.WebViewInject {
            override val hideWebViewList = mutableListOf<HideWebViewState.WebViewBox>()
            override fun addHideWebView(webView: HideWebViewState.WebViewBox) {}
        })
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Holding the menu's shown state here lets the test close the menu after tapping its
        // entry.
        val menu = mutableStateOf(true)
        host.setContent { RadarMenu(menu, listOf(), radar) {} }
        rule.onNodeWithText("屏蔽规则").performClick() // the radar menu's ignore rules
        // Closing the menu removes its nodes from the lookups below, which search every composed
        // window, including the host's.
        menu.value = false
        ActivityScenario.launch<RadarIgnoreActivity>(shadowOf(host).nextStartedActivity)

        rule.onAllNodes(hasClickAction())[1].performClick() // the top bar's add, after back
        rule.onNode(hasSetTextAction()).performTextInput("ads tracker")
        rule.onNodeWithText(app.getString(R.string.confirm)).performClick()
        rule.onNodeWithText("ads tracker").assertExists()
        val saved = app.dataDir.resolve("downloader_config/ignore.txt")
        // The file is written asynchronously, so the test polls for up to five seconds until it
        // holds one line per rule.
        rule.waitUntil(5000) { saved.exists() && saved.readText() == "ads tracker\n" }

        // every keyword of a rule must be in the URL
        val hit = Link("http://127.0.0.1/ads/tracker/1.html")
        val kept = Link("http://127.0.0.1/tracker/ep2.html")
        // onFoundLinks suspends, so it runs in runBlocking. Here hit goes only to the ignore list
        // and kept only to the full list.
        runBlocking { radar.onFoundLinks(listOf(hit, kept)) }
        assertEquals(listOf(hit), radar.ignoreList.value)
        assertEquals(listOf(kept), radar.allLinkList.value)
        // assertSame checks identity: the link records the same rule object that matched it.
        assertSame(RadarIgnore.ignoreKeyWords.single(), hit.ignoreRole)

        rule.onNodeWithText("ads tracker").performClick() // the rule's menu
        rule.onNodeWithText(app.getString(R.string.delete)).performClick()
        rule.onNodeWithText("ads tracker").assertDoesNotExist()
        // After deletion the file still exists and holds an empty string.
        rule.waitUntil(5000) { saved.readText() == "" }
    }
}
