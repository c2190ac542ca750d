/*
 * Restarts a radar item from a VideoState: reset runs first, then the status is set to STOP, then
 * start is called, in that order.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.data.repository.VideoState
import kotlinx.coroutines.flow.update

class RadarItemClearAndReStartState(
    private val radarItem: RadarItem,
    private val videoState: VideoState,
) {
    suspend operator fun invoke() {
        radarItem.reset()
        radarItem.radarStatus.update { RadarState.RadarStatus.STOP }
        radarItem.start(videoState)
    }
}
