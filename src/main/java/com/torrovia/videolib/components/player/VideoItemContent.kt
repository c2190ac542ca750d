/*
 * Builds the row lambda for a lazy list of videos; each VideoItem is marked current when it equals
 * viewModel.videoState.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerActionListener
import com.torrovia.videolib.player.PlayerViewModel

/**
 * The click handler is remembered per listener and reused until playerActionListener changes.
 */
internal fun VideoItemContent(
    items: List<VideoState>, viewModel: PlayerViewModel, playerActionListener: PlayerActionListener
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val videoState = items[index]
    val onPlay = remember(playerActionListener) {
        { it: VideoState -> playerActionListener.onPlayVideoState(it) }
    }
    VideoItem(
        videoState = videoState,
        isCurrent = videoState == viewModel.videoState,
        onClick = onPlay
    )
}
