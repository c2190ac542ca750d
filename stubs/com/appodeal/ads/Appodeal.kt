// Stand-in for the Appodeal ads SDK (com.appodeal.ads.Appodeal): initialisation reports no errors, no ad is ever
// loaded or shown, and the banner view is an empty View. Only a test's own call to setTestBannerLoaded
// reports a loaded banner, as the SDK would through the banner callbacks.
package com.appodeal.ads

import android.app.Activity
import android.content.Context
import android.view.View
import com.appodeal.ads.initializing.ApdInitializationCallback

object Appodeal {
    const val BANNER_VIEW = 64

    private var bannerCallbacks: BannerCallbacks? = null
    private var testBannerLoaded = false

    @JvmStatic
    fun setTestBannerLoaded() {
        testBannerLoaded = true
        bannerCallbacks?.onBannerLoaded(50, false)
    }

    /**
     * The flag is ignored here, whereas in the SDK it turns on 728x90 banners for tablets.
     */
    @JvmStatic
    fun set728x90Banners(enabled: Boolean) {
    }

    @JvmStatic
    fun initialize(context: Context, appKey: String, adTypes: Int, callback: ApdInitializationCallback) {
        callback.onInitializationFinished(emptyList())
    }

    @JvmStatic
    fun setBannerCallbacks(callbacks: BannerCallbacks?) {
        bannerCallbacks = callbacks
    }

    @JvmStatic
    fun isLoaded(adTypes: Int): Boolean = testBannerLoaded && adTypes == BANNER_VIEW

    @JvmStatic
    fun show(activity: Activity, adTypes: Int): Boolean = false

    @JvmStatic
    fun getBannerView(context: Context): View = View(context)
}
