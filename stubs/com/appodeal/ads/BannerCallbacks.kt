// Stand-in for Appodeal's com.appodeal.ads.BannerCallbacks (the stand-in SDK never calls it: no banner loads).
package com.appodeal.ads

interface BannerCallbacks {
    fun onBannerLoaded(height: Int, isPrecache: Boolean)
    fun onBannerFailedToLoad()
    fun onBannerShown()
    fun onBannerShowFailed()
    fun onBannerClicked()
    fun onBannerExpired()
}
