/*
 * Turns a key function on videos into an index-based key lookup over items.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.VideoState

internal class VideoItemKey(private val key: (item: VideoState) -> Any, private val items: List<VideoState>):
    Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
