/*
 * Checks that BillingState's premium flag follows the store's answer rather than the local flag,
 * and that buying without a store connection records an error. Reset clears the test purchases,
 * the connection and both flags, because they are global.
 */
package com.torrovia.video.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torrovia.video.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingStateTest {
    @After fun reset() {
        BillingClient.setTestPurchases(emptyList())
        BillingState.endConnection()
        BillingState.purchased = false
        BillingState.pending = false
    }

    @Test fun storeAnswerDecidesPremium() {
        BillingState.purchased = true
        assertTrue(BillingState.isPremium.value)
        BillingState.queryPurchases()
        assertFalse("the store knows no purchase", BillingState.isPremium.value)

        BillingClient.setTestPurchases(listOf(Purchase(listOf(BillingState.PRODUCT_ID), Purchase.PurchaseState.PENDING)))
        BillingState.queryPurchases()
        // A pending purchase is tracked but grants no premium until it completes.
        assertTrue(BillingState.pending)
        assertFalse(BillingState.isPremium.value)
    }

    @Test fun purchaseWithoutStoreShowsErrorAndStaysUnpaid() {
        // The activity is built but never set up, and no store is connected, so the purchase stops
        // with the connection error.
        BillingState.purchase(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(R.string.error_google_play_connection, BillingState.errorRes)
        assertFalse(BillingState.isPremium.value)
    }
}
