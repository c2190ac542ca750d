/*
 * A key function that ignores its item and always returns null.
 */
package com.torrovia.videolib.components.browser.history

object ThisListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
