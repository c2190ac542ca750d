package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.videoitem.VideoItem

// Maps a list index to the key of the item at that index.
class DefaultItemKeyLookup(
    private val key: (VideoItem) -> Any?,
    private val items: List<VideoItem>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        // The index must lie in 0 until items.size, or items[it] throws IndexOutOfBoundsException.
        return key(items[it])
    }
}
