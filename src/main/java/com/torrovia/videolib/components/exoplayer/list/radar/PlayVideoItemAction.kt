/*
 * Wraps the player model and radar item as a function so a list can use it as a click callback.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.player.PlayerModel
import com.torrovia.videolib.player.VideoItemFrom

// Hands a video item found by the radar to the player.
internal class PlayVideoItemAction(
    private val playerModel: PlayerModel,
    private val radarItem: RadarItem,
) : (VideoItem) -> Unit {
    override fun invoke(videoItem: VideoItem) {
        // Tags the source as Radar and passes the radar item along.
        playerModel.playerActionListener.onPlayVideoItem(videoItem, VideoItemFrom.Radar, radarItem)
    }
}
