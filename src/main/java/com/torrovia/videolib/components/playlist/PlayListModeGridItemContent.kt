/*
 * Draws one playlist grid-mode cell: it looks up the website at the given index and hands it, with
 * the shared grid state and coroutine scope, to PlayListGridItem.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable

import com.torrovia.videolib.core.playlist.PlayListWebSite

import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyGridItemScope.PlayListModeGridItemContent(
    index: Int,
    items: List<PlayListWebSite>,
    playListGridState: LazyGridState,
    scope: CoroutineScope
) {
    val item = items[index]
    PlayListGridItem(item, playListGridState, scope)
}
