/*
 * Checks AdState's banner rule against the app's install age, the remote banner switch and the
 * purchase flag. All three are global, so reset restores the defaults after the test.
 */
package com.torrovia.video.ads

import org.robolectric.RuntimeEnvironment
import com.torrovia.video.billing.BillingState
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdStateTest {
    /**
     * Backdates the install time in Robolectric's package manager. For example, 25 hours sets it
     * to now minus 90,000,000 ms.
     */
    private fun installedHoursAgo(hours: Long) {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .firstInstallTime = System.currentTimeMillis() - hours * 60 * 60 * 1000
    }

    @After fun reset() {
        AdState.showBannerAd = true
        BillingState.purchased = false
    }

    @Test fun bannerOnlyForNonMembersAfterADayWhenTheConfigAllows() {
        // 23 hours is still inside the first day, so no banner is shown yet.
        installedHoursAgo(23)
        assertFalse(AdState.isShowBannerAd())
        installedHoursAgo(25)
        assertTrue(AdState.isShowBannerAd())
        AdState.showBannerAd = false
        assertFalse(AdState.isShowBannerAd())
        AdState.showBannerAd = true
        BillingState.purchased = true
        assertFalse(AdState.isShowBannerAd())
    }
}
