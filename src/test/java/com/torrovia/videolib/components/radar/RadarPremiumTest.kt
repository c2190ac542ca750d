/*
 * Opens RadarMenu over a RadarItem holding one link. Its WebViewInject keeps an empty list and
 * adds nothing, so no hidden WebView is made. For each premium action, the test scrolls to it,
 * clicks it and expects BillingState.showBillingAlert to be set. The label must still appear
 * exactly once, showing no multi-download list opened beside the menu. The flag is reset before
 * the next action. At the end the menu must still be open and the user not premium.
 */
package com.torrovia.videolib.components.radar

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * The radar sheet's menu once a scan has stopped with links: its premium actions refuse a non-member.
 * (The scan itself loads pages in hidden WebViews, which the host here cannot run.)
 */
@RunWith(AndroidJUnit4::class)
class RadarPremiumTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun multiDownloadAndAddAllToPlaylistAskANonMemberToBuy() {
        val radar = RadarItem(object : HideWebViewState.WebViewInject {
            override val hideWebViewList = mutableListOf<HideWebViewState.WebViewBox>()
            override fun addHideWebView(webView: HideWebViewState.WebViewBox) {}
        })
        radar.allLinkList.value = listOf(Link("http://127.0.0.1/ep1.html"))
        val menu = mutableStateOf(true)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            RadarMenu(menu, radar.allLinkList.value, radar) {}
        }
        for (action in listOf("Download multiple", "Add to playlist")) {
            rule.onNodeWithText(action).performScrollTo().performClick()
            assertTrue(BillingState.showBillingAlert)
            // The first argument is the failure message: a second node with the same text would
            // mean the action opened its list.
            assertEquals("no multi-download list", 1, rule.onAllNodesWithText(action).fetchSemanticsNodes().size)
            BillingState.showBillingAlert = false
        }
        assertTrue("the menu stays open", menu.value)
        assertFalse(BillingState.isPremium.value)
    }
}
