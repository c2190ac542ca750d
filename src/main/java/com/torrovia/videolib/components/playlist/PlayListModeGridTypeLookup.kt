/*
 * Maps an index to a content type by fetching the website at that index and passing it to
 * contentType.
 */
package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.playlist.PlayListWebSite

class PlayListModeGridTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<PlayListWebSite>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
