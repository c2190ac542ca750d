package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.webview.hidewebview.Link

/** Maps a lazy list index to the content type of the link at that position. */
internal class ExoRadarVideoItemContentTypeFunction(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Link>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; items of equal type can reuse each other's layouts.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
