/*
 * Maps a list index to the content type of the folder at that position.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.FolderState

internal class FolderItemContentType(private val contentType: (item: FolderState?) -> Any?, private val items: List<FolderState>):
    Function1<Int, Any?> {
    /**
     * An index outside items throws.
     */
    override fun invoke(p1: Int) = contentType(items[p1])
}
