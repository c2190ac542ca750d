/*
 * Restarts a radar item for one video item by setting its status to STOP and then calling start
 * with that item; no reset runs first.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.core.videoitem.VideoItem
import kotlinx.coroutines.flow.update

class RadarItemClearAndReStartItem(
    private val radarItem: RadarItem,
    private val videoItem: VideoItem,
) {
    suspend operator fun invoke() {
        radarItem.radarStatus.update { RadarState.RadarStatus.STOP }
        radarItem.start(videoItem)
    }
}
