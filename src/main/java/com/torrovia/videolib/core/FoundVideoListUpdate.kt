/*
 * Swaps superseded entries for the new video, re-sorts the list and refreshes the high-quality
 * flag.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.videoitem.VideoItem

internal fun updateFoundVideoList(delVideoItems: List<VideoItem>, parser: UrlParser, videoItem: VideoItem) {
    parser.foundVideoList.removeAll(delVideoItems)
    parser.foundVideoList += videoItem

    if (parser.foundVideoList.size > 1) {
        parser.foundVideoList.sortWith(FoundVideoComparator())
    }

    // True once any listed item is a main video.
    parser.hasHighQuality = parser.foundVideoList.any {
        it.isMainVideo.value
    }
}
