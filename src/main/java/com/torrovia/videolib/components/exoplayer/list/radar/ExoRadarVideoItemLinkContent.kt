/*
 * Emits one radar list row: it observes the link's video item as Compose state, asks
 * isShowRadarLink whether the row should appear, and if so draws a LinkItem sized to the screen
 * width, marked current when that video item is the one now playing. Play and resume actions are
 * remembered, so recomposition keeps the same objects until the model, radar item or link change.
 */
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
@Composable
internal fun ExoRadarVideoItemLinkRow(
    rowItems: List<Link>,
    index: Int,
    radarItem: RadarItem,
    currentVideoItem: VideoItem?,
    model: PlayerModel,
    screenWidthDp: MutableIntState,
) {
        val item = rowItems[index]
        // Collecting the flow as state recomposes this row whenever the link's video item changes.
        val linkVideoItem = item.videoItem.collectAsState().value
        val isShowRadarLink = isShowRadarLink(videoItem = linkVideoItem, link = item, radarItem = radarItem)
        if (isShowRadarLink) {
            // The link is playing when it resolves to the very same video item instance.
            val isPlaying = currentVideoItem != null && linkVideoItem === currentVideoItem
            LinkItem(
                link = item,
                isCurrent = isPlaying,
                widthDp = screenWidthDp.intValue,
                onPlay = remember(model, radarItem) { PlayVideoItemAction(model, radarItem) },
                onResumeTask = remember(radarItem, item) { ResumeFailLinkAction(radarItem, item) },
            )
        }
    }
