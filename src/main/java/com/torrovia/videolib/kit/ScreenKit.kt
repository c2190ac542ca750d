/*
 * Returns the pixel size of the activity's window, reading the current window metrics on Android
 * 11 (R) and later and the resources' display metrics on older versions.
 */
package com.torrovia.videolib.kit

import android.app.Activity
import android.os.Build

object ScreenKit {

    /**
     * (width, height) of the activity's window in pixels.
     */
    fun getScreenWidthHeight(activity: Activity): Pair<Int, Int> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = activity.windowManager.currentWindowMetrics.bounds
            Pair(bounds.width(), bounds.height())
        } else {
            val metrics = activity.resources.displayMetrics
            Pair(metrics.widthPixels, metrics.heightPixels)
        }
    }
}
