/*
 * Handles a successful refresh: shows a toast, clears the update flags, swaps in the refreshed
 * video as the play item, then auto-plays it.
 */
package com.torrovia.videolib.player

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.SysKit

internal class UpdateSuccessAction(
    private val model: PlayerModel,
    private val videoItem: VideoItem
) {

    fun run() {
        // 刷新成功
        SysKit.toast(LangState.getString(R.string.refresh_success))
        model.playItem.isUpdateInvalidLink = false // 改变当前PlayItem
        model.playItem.isUpdating = false

        // The flags are cleared on the old item before it is replaced, and the new item is marked
        // as coming from the playlist.
        model.playItem = PlayItem(
            type = PlayItemType.VideoItem,
            item = videoItem,
            videoItemFrom = VideoItemFrom.PlayList
        )
        model.autoPlay() // 自动播放
    }
}
