/*
 * Renders one playlist row from the entry at index. The row is marked as playing when that entry
 * is the same object as videoItem. Taps are forwarded to the listener as a playlist play request.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.player.PlayerActionListener
import com.torrovia.videolib.player.VideoItemFrom

@Composable
fun LazyItemScope.PlayListItemContent(
    items: List<Any>,
    videoItem: VideoItem,
    playerActionListener: PlayerActionListener,
    index: Int
) {
        // The entry must be a VideoItem or the cast throws; identity (===), not equality, picks
        // the playing row.
        PlayerPlayListItem(
            item = items[index] as VideoItem,
            isPlayingItem = items[index] as VideoItem === videoItem,
            onItemClick = {
                playerActionListener.onPlayVideoItem(
                    it,
                    VideoItemFrom.PlayList,
                    null
                )
            }
        )
    }
