/*
 * Draws one playlist list-mode cell by fetching the video item at the given index and rendering it
 * with PlayListItem.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.torrovia.videolib.core.videoitem.VideoItem

@Composable
fun LazyGridItemScope.PlayListModeListItemContent(
    index: Int,
    items: List<VideoItem>
) {
    val item = items[index]
    PlayListItem(item)
}
