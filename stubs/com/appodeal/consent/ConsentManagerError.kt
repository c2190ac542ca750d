// Stand-in for Appodeal's com.appodeal.consent.ConsentManagerError.
package com.appodeal.consent

class ConsentManagerError(message: String) : Exception(message)
