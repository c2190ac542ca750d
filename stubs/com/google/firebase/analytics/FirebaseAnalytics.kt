// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics and the `Firebase.analytics`
// extension): one instance, logs nothing anywhere.
package com.google.firebase.analytics

import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    internal companion object {
        val instance = FirebaseAnalytics()
    }
}

/**
 * Unlike the real getter, this needs no initialized FirebaseApp.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
