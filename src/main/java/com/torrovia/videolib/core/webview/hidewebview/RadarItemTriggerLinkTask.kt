/*
 * Invoking it only calls triggerLinkTask on the wrapped radar item.
 */
package com.torrovia.videolib.core.webview.hidewebview

class RadarItemTriggerLinkTask(
    private val radarItem: RadarItem,
) {
    suspend operator fun invoke() {
        radarItem.triggerLinkTask()
    }
}
