package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.videoitem.VideoItem

// Maps a list index to the content type of the item at that index.
class DefaultItemContentTypeLookup(
    private val contentType: (VideoItem) -> Any?,
    private val items: List<VideoItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie in 0 until items.size, or items[index] throws
        // IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
