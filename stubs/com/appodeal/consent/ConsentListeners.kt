// Stand-in for Appodeal's consent listeners (com.appodeal.consent.OnConsentFormLoadSuccessListener,
// OnConsentFormLoadFailureListener, OnConsentFormDismissedListener).
package com.appodeal.consent

fun interface OnConsentFormLoadSuccessListener {
    fun onConsentFormLoadSuccess(consentForm: ConsentForm)
}

fun interface OnConsentFormLoadFailureListener {
    fun onConsentFormLoadFailure(error: ConsentManagerError)
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: ConsentManagerError?)
}
