/*
 * Key function that returns null for every item it gets.
 */
package com.torrovia.videolib.components.player

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
