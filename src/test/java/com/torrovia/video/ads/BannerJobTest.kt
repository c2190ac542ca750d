/*
 * Launches MainActivity, skips the guide by setting the page through MainState, and opens the
 * Downloading tab, where the banner slot appears once the SDK reports a loaded banner. Tapping the
 * label checked here raises the billing alert. After the store reports the product as purchased,
 * the slot disappears.
 */
package com.torrovia.video.ads

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.appodeal.ads.Appodeal
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The banner slot at the end of the Downloading tab: for non-members once the SDK has a banner. */
@RunWith(AndroidJUnit4::class)
class BannerJobTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun nonMemberSeesTheBannerSlotMemberDoesNot() {
        ActivityScenario.launch(MainActivity::class.java)
        MainState.navGo(Page.Home) // past the first-run guide
        rule.onNodeWithText("Downloading").performClick()
        Appodeal.setTestBannerLoaded()
        rule.onNodeWithText("移除广告").performClick()
        assertTrue(BillingState.showBillingAlert)

        // A purchase of the app's product in the PURCHASED state, once queried, marks the user as
        // a member, so the slot's label leaves the tree.
        BillingClient.setTestPurchases(listOf(Purchase(listOf(BillingState.PRODUCT_ID), Purchase.PurchaseState.PURCHASED)))
        BillingState.queryPurchases()
        rule.onNodeWithText("移除广告").assertDoesNotExist()
    }
}
