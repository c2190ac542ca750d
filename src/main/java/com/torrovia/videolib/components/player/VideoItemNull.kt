/*
 * Always returns null, whatever video it is given.
 */
package com.torrovia.videolib.components.player

import com.torrovia.videolib.data.repository.VideoState

internal object VideoItemNull : Function1<VideoState?, Nothing?> {
    override fun invoke(p1: VideoState?) = null
}
