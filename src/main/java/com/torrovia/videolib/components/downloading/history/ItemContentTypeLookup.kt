/*
 * Turns a list index into a content type by applying contentType to that item.
 */
package com.torrovia.videolib.components.downloading.history

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
