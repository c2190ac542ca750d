// Stand-in for Appodeal's consent manager (com.appodeal.consent.ConsentManager): consent is not required, so ads may be
// shown and there is no consent form to load.
package com.appodeal.consent

import android.content.Context

object ConsentManager {
    @JvmStatic
    fun getStatus(): ConsentStatus = ConsentStatus.NotRequired

    @JvmStatic
    fun canShowAds(): Boolean = true

    @JvmStatic
    fun load(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener,
    ) {
        failureListener.onConsentFormLoadFailure(ConsentManagerError("Consent is not required: no consent form to show"))
    }
}
