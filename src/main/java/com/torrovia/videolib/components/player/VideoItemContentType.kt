/*
 * Maps a list index to the content type of the video at that position.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.VideoState

internal class VideoItemContentType(private val contentType: (item: VideoState?) -> Any?, private val items: List<VideoState>):
    Function1<Int, Any?> {
    override fun invoke(p1: Int) = contentType(items[p1])
}
