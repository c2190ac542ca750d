/*
 * Turns a per-item key function into one taking a list index; an out-of-range index throws.
 */
package com.torrovia.videolib.components.browser.history

class ThisListKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
