package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import com.torrovia.videolib.components.radar.isShowRadarLink
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.player.PlayerModel

/** Lazy list item that shows a radar link when it should be visible. */
internal class ExoRadarVideoItemLinkContent(
    private val items: List<Link>,
    private val radarItem: RadarItem,
    private val currentVideoItem: VideoItem?,
    private val playerModel: PlayerModel,
    private val widthDpState: MutableIntState,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Observing the link's video item recomposes this entry whenever that item changes.
        val linkVideoItem = item.videoItem.collectAsState().value
        // Visibility depends on the current video item, so it is re-evaluated on each
        // recomposition.
        val isShowRadarLink = isShowRadarLink(linkVideoItem = linkVideoItem, link = item, radarItem = radarItem)
        if (isShowRadarLink) {
            // The link is playing when it resolves to the very same video item instance.
            val isPlaying = currentVideoItem != null && linkVideoItem === currentVideoItem
            // Reading the width state here recomposes on width changes, and the click actions are
            // kept across recompositions until their inputs change.
            LinkItem(
                link = item,
                isPlaying = isPlaying,
                widthDp = widthDpState.intValue,
                onPlayClick = remember(playerModel, radarItem) { ExoRadarVideoItemPlayAction(playerModel, radarItem) },
                onLinkClick = remember(radarItem, item) { ExoRadarVideoItemLinkAction(radarItem, item) },
            )
        }
    }
}
