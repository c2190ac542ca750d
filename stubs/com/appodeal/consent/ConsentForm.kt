// Stand-in for Appodeal's com.appodeal.consent.ConsentForm. The stand-in ConsentManager never hands one out; showing it
// dismisses it at once.
package com.appodeal.consent

import android.app.Activity

class ConsentForm internal constructor() {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }
}
