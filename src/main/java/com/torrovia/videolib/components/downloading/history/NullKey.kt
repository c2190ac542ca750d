/*
 * A function that ignores its argument and always returns null.
 */
package com.torrovia.videolib.components.downloading.history

object NullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
