/*
 * Turns a per-item content-type function into one that takes a list index.
 */
package com.torrovia.videolib.components.browser.history

class ThisListContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException instead of returning null.
        return contentType(items[index])
    }
}
