/*
 * Wraps an HLS master playlist as one video item whose children are the variant streams, with
 * alternate audio and subtitle renditions grouped by group id. The init block sorts the variants
 * by height, resolves each URI against the master URL into an empty index item, and files audio
 * and subtitle media into their maps. Whenever a child stream is selected, the matching audio and
 * subtitle groups are copied into the inherited child lists. Saving also writes the raw master and
 * selected playlists next to the base output.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import androidx.compose.runtime.mutableStateListOf

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.baseparse.M3u8ParseKit
import com.torrovia.videolib.core.m3u8.model.Master
import com.torrovia.videolib.core.m3u8.model.XMediaType
import com.torrovia.videolib.core.m3u8.model.XStreamInf
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.withMain

import java.io.File

class MasterVideoItem(
    okUrl: OkUrl,
    var master: Master
): VideoItem(okUrl) {
    override var videoType: VideoType = VideoType.M3u8

    /**
     * Filled in step with childVideoList, so position i in both lists refers to the same variant.
     */
    private val childUriList = mutableListOf<XStreamInf>()

    /**
     * Maps a media group id to its renditions; a variant's audio attribute names the key to look
     * up.
     */
    var audioMap = mutableMapOf<String, MutableList<M3u8AudioItem>>()
    private val subtitleMap = mutableMapOf<String, MutableList<M3u8SubTitleItem>>()

    init {
        childVideoList = mutableStateListOf()
        try {
            if (master.xStreamInfList.size > 1) {
                // Tallest resolution comes first, so 1080 sorts ahead of 720, and variants without
                // a resolution count as 0 and go last.
                master.xStreamInfList.sortByDescending {
                    it.resolution?.second ?: 0
                }
            }
        } catch (e: Exception) {
        }

        for (xStreamInf in master.xStreamInfList) {
            // A variant whose URI cannot be resolved is skipped entirely, so neither list gets an
            // entry for it.
            M3u8ParseKit.getFullUrl(okUrl.url, xStreamInf.uri)?.let {
                OkUrl(it, okUrl.headers).apply {
                    videoType = VideoType.M3u8
                    webUrl = okUrl.webUrl
                }.let {
                    val item = M3u8IndexVideoItem.buildEmpty(it).apply {
                        // Quality is the resolution height, the same key used for sorting.
                        quality = xStreamInf.resolution?.second ?: 0
                    }
                    childVideoList?.add(item)
                    childUriList.add(xStreamInf)
                }
            }
        }

        for (xMedia in master.xMediaList) {
            // Renditions without a URI are ignored, since there is no separate playlist to load.
            if (xMedia.uri != null) {
                M3u8ParseKit.getFullUrl(okUrl.url, xMedia.uri)?.let {
                    val audioUrl = OkUrl(it, okUrl.headers)
                    // Media of any type other than AUDIO or SUBTITLES is dropped.
                    if (xMedia.xMediaType == XMediaType.AUDIO) {
                        M3u8AudioItem(
                            name = xMedia.name ?: xMedia.language ?: "Audio",
                            okUrl = audioUrl,
                            xMedia = xMedia
                        ).let {
                            audioMap.computeIfAbsent(xMedia.groupId) { mutableListOf() }.add(it)
                        }
                    } else if (xMedia.xMediaType == XMediaType.SUBTITLES) {
                        M3u8SubTitleItem(
                            name = xMedia.name ?: xMedia.language ?: "Subtitle",
                            okUrl = audioUrl,
                            xMedia = xMedia
                        ).let {
                            subtitleMap.computeIfAbsent(xMedia.groupId) { mutableListOf() }.add(it)
                        }
                    }
                }
            }
        }

        //根据当前选中的视频流设置音轨和字幕
        setUpAudioAndSubtitle()
    }

    override fun sureDisplayThumbExist() {
        if (this.thumbPath == null && this.imgUrl == null && childVideoList?.getOrNull(0) is M3u8IndexVideoItem) {
            (childVideoList?.getOrNull(0) as M3u8IndexVideoItem).sureDisplayThumbExist()
        }
    }

    private fun setUpAudioAndSubtitle() {
        if (audioMap.isNotEmpty()) {
            // Uses videoIndex against the sorted variant list to find which groups the current
            // stream refers to.
            master.xStreamInfList.getOrNull(videoIndex)?.let {
                audioMap[it.audio]?.let {
                    if (this.childAudioList == null) {
                        this.childAudioList = mutableStateListOf()
                    }
                    // Clearing and refilling the same state list replaces its contents in place;
                    // if the stream's group is absent from the map, the previous list is left
                    // unchanged.
                    childAudioList?.clear()
                    childAudioList?.addAll(it)
                }
            }
        }

        if (subtitleMap.isNotEmpty()) {
            master.xStreamInfList.getOrNull(videoIndex)?.let {
                subtitleMap[it.subtitles]?.let {
                    if (this.childSubtitleList == null) {
                        this.childSubtitleList = mutableStateListOf()
                    }
                    this.childSubtitleList?.clear()
                    this.childSubtitleList?.addAll(it)
                }
            }
        }
    }

    override fun onChildVideoSelected(index: Int) {
        super.onChildVideoSelected(index)
        // Runs after the base call so that the group lookup sees the newly chosen index.
        setUpAudioAndSubtitle()
    }

    override suspend fun saveToLocal(
        dir: File,
        createTime: Long
    ) {
        super.saveToLocal(dir, createTime)
        // Each file is overwritten, and a selected playlist is written only when it is an M3U8
        // item whose text has been loaded.
        val oriMaster = File(dir, "ori_master.m3u8")
        oriMaster.writeText(master.masterText)
        selectVideo?.let {
            if (it is M3u8IndexVideoItem) {
                it.m3u8?.text?.let {
                    val index_v = File(dir, "ori_index_v.m3u8")
                    index_v.writeText(it)
                }
            }
        }

        selectAudio?.let {
            if (it is M3u8AudioItem) {
                it.m3u8?.text?.let {
                    val index_a = File(dir, "ori_index_a.m3u8")
                    index_a.writeText(it)
                }
            }
        }

        selectSubtitle?.let {
            if (it is M3u8SubTitleItem) {
                it.m3u8?.text?.let {
                    val index_s = File(dir, "ori_index_s.m3u8")
                    index_s.writeText(it)
                }
            }
        }
    }

    override suspend fun isIn(
        videoItem: VideoItem
    ): Boolean {
        // A master item is never reported as contained in another item.
        return false
    }

    override suspend fun isContains(videoItem: VideoItem): Boolean {
        // The first child with an equal URL is replaced by the incoming item, which first takes
        // that child's quality; the list is changed on the main thread, and true is returned.
        childVideoList?.let {
            for (i in 0..<it.size) {
                val video = it[i]
                if (video.isEqualUrl(videoItem)) {
                    withMain {
                        videoItem.quality = video.quality
                        it[i] = videoItem
                    }
                    RR.i("替换2...." + video.quality)
                    return true
                }
            }
        }
        return false
    }
}
