/*
 * Checks one video item's link through PlayListState, then passes any item whose status is not OK
 * to the player model for updating.
 */
package com.torrovia.videolib.player

import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.withMain

internal class CheckVideoItemAction(
    private val videoItem: VideoItem,
    private val model: PlayerModel
) {
    suspend fun run() {
        PlayListState.checkLinkInvalid(videoItem = videoItem)
        // The status is read only after the suspending check returns, and the model call runs
        // inside withMain.
        if (videoItem.videoLinkStatus.linkStatus.value != VideoLinkStatus.LinkStatus.OK) { // 视频链接失效了
            withMain {
                model.checkAndUpdateVideoItemUpdate(videoItem = videoItem)
            }
        }
    }
}
