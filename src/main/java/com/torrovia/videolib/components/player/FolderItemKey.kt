/*
 * Turns a key function on folders into an index-based key lookup over items.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.FolderState

internal class FolderItemKey(private val key: (item: FolderState) -> Any, private val items: List<FolderState>):
    Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
