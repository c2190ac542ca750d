package com.torrovia.videolib.components.exoplayer.list.radar

// Default lambda for list items: returns null for every item.
object DefaultItemKeyNull : (Any?) -> Any? {
    /**
     * In Compose lazy lists, a null key falls back to the item's index.
     */
    override fun invoke(item: Any?): Any? = null
}
