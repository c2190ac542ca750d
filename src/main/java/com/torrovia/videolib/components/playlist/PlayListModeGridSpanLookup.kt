/*
 * Turns an item-based span function into the index-based span callback a lazy grid expects. It
 * looks up the website for the index and runs span in the given span scope.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.torrovia.videolib.core.playlist.PlayListWebSite

class PlayListModeGridSpanLookup(
    private val span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
    private val items: List<PlayListWebSite>
): Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
