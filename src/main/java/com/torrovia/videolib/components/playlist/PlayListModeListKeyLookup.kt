/*
 * Gives an index-based key lookup for video items; unlike the grid version, the key function
 * receives both the index and the item.
 */
package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.videoitem.VideoItem

class PlayListModeListKeyLookup(
    private val key: ((index: Int, item: Any?) -> Any),
    private val items: List<VideoItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
