/*
 * Holds ad flags as process-wide state and decides whether a banner may be shown. That needs the
 * banner switch on, an install at least a day old, and no premium.
 */
package com.torrovia.video.ads

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import com.torrovia.video.MyApp
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.RR

object AdState {
    /** Set when the SDK reports a loaded banner; the Downloading tab re-checks on each change. */
    var bannerAdLoaded by mutableStateOf(false)

    // Server-side switches, filled from the saved config by HttpGetSuspend; shown until it says no.
    var showInterstitialAd = true
    var showNativeAd = true
    var showBannerAd = true

    /** True once the first install (as PackageManager records it) is at least 24 hours old. */
    fun isInstall1DayAfter(): Boolean {
        val context = MyApp.applicationContext()
        val firstInstallTime = try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Exception) {
            RR.i("读取安装时间失败:$e")
            // A failed lookup counts as not yet a day old, so no banner is shown.
            return false
        }
        // 24 * 60 * 60 * 1000L = 86,400,000 ms. An install made 23 hours ago gives false, one made
        // 25 hours ago gives true.
        return System.currentTimeMillis() - firstInstallTime >= 24 * 60 * 60 * 1000L
    }

    /**
     * All three must hold. The premium check reads Compose state, so a composable calling this
     * updates when premium changes.
     */
    fun isShowBannerAd(): Boolean =
        showBannerAd && isInstall1DayAfter() && !BillingState.isPremium.value
}

/**
 * Reads LocalConfiguration, so callers recompose when the device rotates.
 */
@Composable
fun isLandscape(): Boolean =
    LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
