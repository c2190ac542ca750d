/*
 * Represents one MPD stream backed by a local manifest file, holding the chosen video, audio and
 * subtitle representations plus the period length used to count segments. isIn and isContains
 * always return false for any item. The thumbnail is fetched by MpdKit on an IO coroutine while
 * isLoadingThumb is raised on the main thread.
 */
package com.torrovia.videolib.core.mpd.videoitem

import androidx.media3.exoplayer.dash.manifest.Representation

import com.torrovia.videolib.core.mpd.MpdKit
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import java.io.File

class SubMpdVideoItem(
    okUrl: OkUrl,
    var mpdFile: File
) : VideoItem(okUrl) {

    override var videoType = VideoType.Mpd
    var videoRepresentation : Representation? = null
    var audioRepresentation : Representation? = null
    var subtitleRepresentation : Representation? = null


    /**
     * Period length in microseconds; it stays 0 until set, and getSegmentCount passes it as is.
     */
    var periodDurationUs = 0L


    override suspend fun isIn(videoItem: VideoItem): Boolean {
        return false
    }

    override suspend fun isContains(videoItem: VideoItem): Boolean {
        return false
    }


    fun getSegmentCount(representation: Representation) : Long{
        // A representation without an index counts as 0 segments.
        return representation.index?.getSegmentCount(periodDurationUs) ?: 0L
    }


    override fun sureDisplayThumbExist() {
        // Loads nothing when a local path or remote image already exists.
        if (thumbPath != null || imgUrl != null) return
        ioLaunch {
            withMain { isLoadingThumb = true }
            // The failure is caught so that the later reset of isLoadingThumb still runs.
            try { MpdKit.getThumb(this@SubMpdVideoItem) }
            catch (e:Exception){ e.printStackTrace() }
            withMain { isLoadingThumb = false }
        }
    }
}
