// Stand-in for Appodeal's com.appodeal.consent.ConsentStatus.
package com.appodeal.consent

enum class ConsentStatus {
    Unknown,
    Required,
    NotRequired,
    Obtained,
}
