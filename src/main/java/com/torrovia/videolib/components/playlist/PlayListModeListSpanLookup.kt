/*
 * Turns a span function that takes an index and a video item into a lazy grid's index-only span
 * callback, running it in the given span scope.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.torrovia.videolib.core.videoitem.VideoItem

class PlayListModeListSpanLookup(
    private val span: LazyGridItemSpanScope.(index: Int, item: Any?) -> GridItemSpan,
    private val items: List<VideoItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
