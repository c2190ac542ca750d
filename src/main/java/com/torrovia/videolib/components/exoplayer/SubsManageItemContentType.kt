package com.torrovia.videolib.components.exoplayer

// Maps a list index to the content type of the item at that position
class SubsManageItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
