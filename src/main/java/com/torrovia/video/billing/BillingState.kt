/*
 * Tracks the lifetime premium product through the Play Billing client. It keeps one lazily built
 * client, connects on demand, and maps query and purchase results onto Compose state that the UI
 * reads. queryPurchases and the purchase listener both feed applyPurchases, which sets purchased
 * and pending. Failures of connecting, querying for details or launching the flow set errorRes.
 * endConnection drops the client, so the next call builds a new one.
 */
package com.torrovia.video.billing

import android.app.Activity
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.videolib.RR

/**
 * Premium (lifetime, one-time product) as the store reports it. Nothing is cached: the app is not
 * premium until the store has answered with a completed purchase.
 */
object BillingState {
    const val PRODUCT_ID = "premium_lifetime"

    /**
     * Written only through purchased; others get the read-only isPremium view of the same state.
     */
    private val purchasedState = mutableStateOf(false)
    val isPremium: State<Boolean> = purchasedState
    var purchased: Boolean
        get() = purchasedState.value
        set(value) { purchasedState.value = value }

    /** A purchase waits for payment; it is queried again on each resume. */
    var pending by mutableStateOf(false)

    var showBillingAlert by mutableStateOf(false)

    /** Message of the last failed purchase attempt, 0 for none. */
    var errorRes by mutableIntStateOf(0)

    private var client: BillingClient? = null

    /**
     * Built on first use and cached. The listener sends every purchase update to
     * onPurchasesUpdated.
     */
    private fun client(): BillingClient = client ?: BillingClient.newBuilder(MyApp.applicationContext())
        .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        .enablePendingPurchases()
        .build().also { client = it }

    /**
     * With a ready client, onReady runs at once. Otherwise it runs when setup finishes OK, and
     * onFail gets any other setup result.
     */
    private fun connect(onReady: (BillingClient) -> Unit, onFail: (BillingResult) -> Unit) {
        val c = client()
        if (c.isReady) {
            onReady(c)
            return
        }
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) onReady(c) else onFail(result)
            }

            // A disconnect is only logged; the next connect call starts a connection again.
            override fun onBillingServiceDisconnected() {
                RR.i("billing连接断开")
            }
        })
    }

    /**
     * Asks only for one-time products; a non-OK answer is logged and leaves the state as it was.
     */
    fun queryPurchases() {
        connect({ c ->
            c.queryPurchasesAsync(BillingClient.ProductType.INAPP) { result, purchases ->
                if (result.responseCode == BillingResponseCode.OK) {
                    applyPurchases(purchases)
                } else {
                    RR.i("查询购买失败:" + result.debugMessage)
                }
            }
        }, { RR.i("billing连接失败:" + it.debugMessage) })
    }

    private fun applyPurchases(purchases: List<Purchase>) {
        // Keeps only purchases that include PRODUCT_ID; an empty list sets both flags to false.
        val mine = purchases.filter { PRODUCT_ID in it.products }
        purchased = mine.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // Pending only when nothing is purchased: one PURCHASED and one PENDING entry give
        // purchased = true and pending = false.
        pending = !purchased && mine.any { it.purchaseState == Purchase.PurchaseState.PENDING }
        RR.i("会员:$purchased,待付款:$pending")
    }

    fun purchase(activity: Activity) {
        // Clears the old message before this attempt, so the dialog shows only this attempt's
        // error.
        errorRes = 0
        connect({ c ->
            c.queryProductDetailsAsync(PRODUCT_ID, BillingClient.ProductType.INAPP) { result, details ->
                val product = details.firstOrNull()
                // Uses the launch result when the details query was OK with a product; otherwise
                // it uses the query's own result. Only a non-OK code reaches onFailed.
                val launched = if (result.responseCode == BillingResponseCode.OK && product != null) {
                    c.launchBillingFlow(activity, product)
                } else result
                if (launched.responseCode != BillingResponseCode.OK) onFailed(launched)
            }
        }, ::onFailed)
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            // A null purchase list is treated as empty, which sets both flags to false.
            BillingResponseCode.OK -> applyPurchases(purchases ?: emptyList())
            // Already owned is resolved by querying again, so purchased is set from the store's
            // list.
            BillingResponseCode.ITEM_ALREADY_OWNED -> queryPurchases()
            BillingResponseCode.USER_CANCELED -> RR.i("用户取消购买")
            else -> onFailed(result)
        }
    }

    /**
     * Every failure shows the same connection message; the code and debug text only go to the log.
     */
    private fun onFailed(result: BillingResult) {
        RR.i("购买失败:" + result.responseCode + "," + result.debugMessage)
        errorRes = R.string.error_google_play_connection
    }

    /**
     * Safe with no client. Nulling it makes client() build a fresh one on the next connect.
     */
    fun endConnection() {
        client?.endConnection()
        client = null
    }
}
