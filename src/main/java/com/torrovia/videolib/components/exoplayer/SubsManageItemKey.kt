package com.torrovia.videolib.components.exoplayer

// Maps a list index to the key of the item at that position
class SubsManageItemKey(val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
