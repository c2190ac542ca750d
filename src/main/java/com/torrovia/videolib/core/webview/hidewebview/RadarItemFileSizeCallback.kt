/*
 * Wraps a suspending callback so that invoking the object runs it.
 */
package com.torrovia.videolib.core.webview.hidewebview

class RadarItemFileSizeCallback(
    private val callBack: suspend () -> Unit
) {
    suspend operator fun invoke() {
        callBack()
    }
}
