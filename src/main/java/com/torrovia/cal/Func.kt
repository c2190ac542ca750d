/*
 * Turns FLAG_SECURE on or off for an Activity's window, keeping its content out of screenshots
 * while it is set.
 */
package com.torrovia.cal

import android.app.Activity
import android.view.WindowManager

fun Activity.setSecureFlag(enable: Boolean) {
    if (enable) {
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
