/*
 * Invoking it hands the stored list of links to onFoundLinks on the radar item.
 */
package com.torrovia.videolib.core.webview.hidewebview

class RadarItemStartLinksFirst(
    private val radarItem: RadarItem,
    private val links: List<Link>,
) {
    suspend operator fun invoke() {
        radarItem.onFoundLinks(links)
    }
}
