/*
 * Does the same as RadarItemStartLinksFirst: invoking it passes the stored links to onFoundLinks.
 */
package com.torrovia.videolib.core.webview.hidewebview

class RadarItemStartLinksSecond(
    private val radarItem: RadarItem,
    private val links: List<Link>,
) {
    suspend operator fun invoke() {
        radarItem.onFoundLinks(links)
    }
}
