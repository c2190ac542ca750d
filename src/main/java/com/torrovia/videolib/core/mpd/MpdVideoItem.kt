/*
 * Models a DASH manifest whose video, audio and subtitle representations are held in separate
 * lists and expanded into child items for display. createChildVideoItem builds one SubMpdVideoItem
 * per video representation, sorts them by height, then builds the audio and subtitle entries.
 * Compose state lists are changed inside withMain. saveToLocal copies the manifest file next to
 * the saved data.
 */
package com.torrovia.videolib.core.mpd

import androidx.compose.runtime.mutableStateListOf
import androidx.media3.exoplayer.dash.manifest.Representation
import com.torrovia.videolib.core.mpd.videoitem.SubMpdVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.bitrateToKbs
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.withMain
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class MpdVideoItem(okUrl: OkUrl, var mpdFile: File) : VideoItem(okUrl) {

    override var videoType = VideoType.Mpd
    /**
     * Copied into every child video item.
     */
    var periodDurationUs = 0L
    var videoRepresentations: MutableList<Representation> = ArrayList()
    var audioRepresentations: MutableList<Representation> = ArrayList()
    var subtitleRepresentations: MutableList<Representation> = ArrayList()

    /**
     * Always false, so this item never matches another in isIn or isContains checks.
     */
    override suspend fun isIn(videoItem: VideoItem): Boolean {
        return false
    }

    override suspend fun isContains(videoItem: VideoItem): Boolean {
        return false
    }


    /**
     * 创建子视频
     */
    suspend fun createChildVideoItem(getThumbAndFileSize: Boolean) {
        // With no video representations the method returns early, so the audio and subtitle lists
        // are not built either.
        if (videoRepresentations.isEmpty()) return
        // Replaces any list left from an earlier call.
        childVideoList = mutableStateListOf()
        videoRepresentations.forEach {
            val vi = SubMpdVideoItem(okUrl, mpdFile)
            vi.periodDurationUs = this.periodDurationUs
            vi.videoRepresentation = it
            // Quality, duration and the list are state read by the UI, so they are set on the main
            // context.
            withMain {
                vi.quality = it.format.height
                vi.durationSecond = this@MpdVideoItem.durationSecond
                childVideoList?.add(vi)
            }
            if (getThumbAndFileSize) {
                // These loads share the caller's Job, so they are cancelled with it, and this
                // method does not wait for them to finish.
                CoroutineScope(coroutineContext).launch {
                    withMain {
                        vi.isLoadingThumb = true
                    }
                    // A failed thumbnail load is only printed, and isLoadingThumb is still reset
                    // afterwards.
                    try {
                        MpdKit.getThumb(vi)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    withMain {
                        vi.isLoadingThumb = false
                    }
                }
                CoroutineScope(coroutineContext).launch {
                    try {
                        MpdKit.getFileSize(vi)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        withMain {
            // Sorts by height in descending order, e.g. 360, 1080, 720 becomes 1080, 720, 360.
            if (childVideoList != null && childVideoList!!.size > 1) {
                childVideoList!!.sortByDescending {
                    it.quality
                }
            }
        }
        createChildAudioItem()
        createChildSubTitle()
    }

    private suspend fun createChildAudioItem() {
        if (audioRepresentations.isEmpty()) return
        childAudioList = mutableStateListOf()
        audioRepresentations.forEach {
            // The label uses the language if present, otherwise the bitrate when it is positive,
            // otherwise the codecs string.
            val l = it.format.language ?: if (it.format.bitrate > 0) it.format.bitrate.bitrateToKbs() else it.format.codecs.toString()

            val vi = MpdAudioItem(l)
            withMain {
                childAudioList!!.add(vi)
            }
        }
    }

    override fun sureDisplayThumbExist() {
        // Without its own thumbnail, this item uses the first child, which is the highest quality
        // after sorting.
        if (thumbPath == null && imgUrl == null) {
            childVideoList?.getOrNull(0)?.let {
                it.sureDisplayThumbExist()
            }
        }
    }

    private suspend fun createChildSubTitle() {
        if (subtitleRepresentations.isEmpty()) return
        childSubtitleList = mutableStateListOf()
        subtitleRepresentations.forEach {
            val l = it.format.language ?: it.format.codecs.toString()
            val vi = MpdSubTitle(l)
            withMain {
                childSubtitleList!!.add(vi)
            }
        }

    }

    override suspend fun saveToLocal(dir: File, createTime: Long) {
        super.saveToLocal(dir, createTime)
        val f = dir.resolve("index.mpd")
        // An existing index.mpd is kept, and copy errors are only printed.
        if (!f.exists()) {
            try {
                mpdFile.copyTo(f, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
