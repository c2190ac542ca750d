package com.torrovia.videolib.components.exoplayer.list.radar

/** Default content type of the lazy list items: none. */
internal object ExoRadarVideoItemNoContentType : Function1<Any, Nothing?> {
    /**
     * Returning null gives every item the same content type, whatever it holds.
     */
    override fun invoke(p1: Any): Nothing? = null
}
