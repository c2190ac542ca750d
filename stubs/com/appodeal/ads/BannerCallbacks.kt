// Stand-in for Appodeal's com.appodeal.ads.BannerCallbacks (the stand-in SDK calls it only for a test's loaded banner).
package com.appodeal.ads

interface BannerCallbacks {
    fun onBannerLoaded(height: Int, isPrecache: Boolean)
    fun onBannerFailedToLoad()
    fun onBannerShown()
    fun onBannerShowFailed()
    fun onBannerClicked()
    fun onBannerExpired()
}
