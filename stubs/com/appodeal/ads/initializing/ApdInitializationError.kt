// Stand-in for Appodeal's com.appodeal.ads.initializing.ApdInitializationError (the stand-in SDK reports none).
package com.appodeal.ads.initializing

class ApdInitializationError(message: String) : Exception(message)
