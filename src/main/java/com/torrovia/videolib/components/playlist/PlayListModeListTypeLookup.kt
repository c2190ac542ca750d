/*
 * Returns a null content type for every list index, but it reads the item first, so an
 * out-of-range index still throws.
 */
package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.videoitem.VideoItem

class PlayListModeListTypeLookup(
    private val items: List<VideoItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
