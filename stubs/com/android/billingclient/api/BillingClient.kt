// Stand-in for Google Play Billing (com.android.billingclient:billing), reduced to the calls
// BillingState makes (product queries take the id and type directly instead of param builders).
// There is no store on this machine: it connects, answers that nothing was bought, and every
// purchase attempt ends with BILLING_UNAVAILABLE. Only a test's own call to setTestPurchases adds
// a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(
    val products: List<String>,
    val purchaseState: Int,
    val purchaseToken: String = "",
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class ProductDetails(val productId: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_ALREADY_OWNED = 7
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder(@Suppress("unused") private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * This builds even with no listener and without enablePendingPurchases, whereas Play
         * Billing's build throws IllegalArgumentException in either case.
         */
        fun build() = BillingClient(listener)
    }

    companion object {
        private var testPurchases: List<Purchase> = emptyList()

        fun newBuilder(context: Context) = Builder(context)

        @VisibleForTesting
        fun setTestPurchases(purchases: List<Purchase>) {
            testPurchases = purchases
        }
    }

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * productType is ignored, so every test purchase comes back; Play Billing returns only the
     * purchases of the type asked for.
     */
    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), testPurchases)
    }

    fun queryProductDetailsAsync(productId: String, productType: String, listener: ProductDetailsResponseListener) {
        listener.onProductDetailsResponse(
            BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "store not available"), emptyList()
        )
    }


    fun launchBillingFlow(activity: Activity, details: ProductDetails): BillingResult =
        BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "store not available")
}
