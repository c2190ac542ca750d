package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.webview.hidewebview.Link

/** Maps a lazy list index to the key of the link at that position. */
internal class ExoRadarVideoItemKeyFunction(
    private val key: Function1<Any, Any>,
    private val items: List<Link>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items, and each returned key must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
