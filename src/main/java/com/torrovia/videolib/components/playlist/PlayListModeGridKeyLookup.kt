/*
 * Turns an item-based key function into an index-based one by first looking up the website at that
 * index.
 */
package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.playlist.PlayListWebSite

class PlayListModeGridKeyLookup(
    private val key: (item: Any?) -> Any?,
    private val items: List<PlayListWebSite>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return key(items[it])
    }
}
