/*
 * Wraps a playable entry, either a VideoState or a VideoItem, adding Compose-observable flags,
 * position saving and neighbour lookup. The type tag must match the item's runtime class, because
 * savePos and the lookups cast with as? and quietly return or give null on a mismatch. VideoState
 * neighbours come from its own pre and next links. VideoItem neighbours come from the
 * PlayListState domain list or the radar link list, and each auto-play method tries next before
 * previous.
 */
package com.torrovia.videolib.player

import androidx.compose.runtime.mutableStateOf
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.getRR
import com.torrovia.videolib.kit.withMain
import kotlinx.coroutines.flow.MutableStateFlow

class PlayItem(
    val type: PlayItemType,
    val item: Any,
    var videoItemFrom: VideoItemFrom = VideoItemFrom.PlayList
) {
    var isUpdateInvalidLink = false
    /**
     * Starts as a one-element list holding this item; generateSlideList builds a wider list but
     * does not assign it here.
     */
    var slideList = MutableStateFlow<List<PlayItem>>(listOf(this))

    /**
     * Backed by Compose state so composables reading isUpdating or radarItem recompose when it
     * changes.
     */
    private val isUpdatingState = mutableStateOf(false)
    var isUpdating: Boolean
        get() = isUpdatingState.value
        set(value) {
            isUpdatingState.value = value
        }

    private val radarItemState = mutableStateOf<RadarItem?>(null)
    var radarItem: RadarItem?
        get() = radarItemState.value
        set(value) {
            radarItemState.value = value
        }

    /**
     * pos is integer-divided by 1000 before storing, so 65400 is saved as 65. A VideoState is also
     * marked viewed on its first save. A VideoItem is saved to a directory chosen by its origin,
     * while WebView items only update playPos in memory.
     */
    suspend fun savePos(pos: Long) {
        val firstHistory = PlayHistoryState.playHistoryList.value.firstOrNull()
        when (type) {
            PlayItemType.VideoState -> {
                val item: VideoState = item as? VideoState ?: return
                VideoRepository.onSavePos(item, pos / 1000)
                if (!item.isView) {
                    VideoRepository.onView(item)
                }
            }

            PlayItemType.VideoItem -> {
                val item: VideoItem = item as? VideoItem ?: return
                withMain {
                    item.playPos = pos / 1000
                }
                when (videoItemFrom) {
                    VideoItemFrom.PlayList -> {
                        item.savePlayPos(item.getPlayListDir())
                    }

                    VideoItemFrom.Radar -> {
                        item.savePlayPos(item.getLinkCacheDir())
                    }

                    VideoItemFrom.WebView -> {

                    }
                }
            }
        }
    }

    fun getNextVideoState(): VideoState? {
        val item = this.item as? VideoState ?: return null
        getRR().i("getNextVideoState.这里")
        return item.run {
            this.next
        }
    }

    fun getPreVideoState(): VideoState? {
        val item = this.item as? VideoState
        return item?.run {
            this.pre
        }
    }

    fun getAutoPlayVideoState(): VideoState? {
        return getNextVideoState() ?: getPreVideoState()
    }

    fun getNextPlayListVideoItem(): VideoItem? {
        val videoItem = this.item as? VideoItem ?: return null
        val domain = PlayListState.getDomain(videoItem)
        val videos = PlayListState.domainMap[domain] ?: return null
        // indexOf gives -1 for a missing item, so index 0 means not found; with three videos and
        // the item at 1, index 2 returns the last video.
        val index = videos.indexOf(videoItem) + 1
        return if (index == 0) {
            null
        } else if (index < videos.size) {
            videos[index]
        } else {
            null
        }
    }

    fun getPrePlayListVideoItem(): VideoItem? {
        val videoItem = this.item as? VideoItem ?: return null
        val domain = PlayListState.getDomain(videoItem)
        val videos = PlayListState.domainMap[domain] ?: return null
        val index = videos.indexOf(videoItem) - 1
        return if (index >= 0 && index < videos.size - 1) {
            videos[index]
        } else {
            null
        }
    }

    fun getAutoPlayPlayListVideoItem(): VideoItem? {
        return getNextPlayListVideoItem() ?: getPrePlayListVideoItem()
    }

    /**
     * Walks the links remembering the previous link's videoItem and returns it when this item is
     * met by identity; a first or absent item gives null, as does a preceding link with no video.
     */
    fun getPreRadarItem(): VideoItem? {
        val radarItem = this.radarItem ?: return null
        var preItem: VideoItem? = null
        val links = radarItem.allLinkList.value
        for (link in links) {
            if (link.videoItem.value === this.item) {
                return preItem
            } else {
                preItem = link.videoItem.value
            }
        }
        return null
    }

    fun getNextRadarItem(): VideoItem? {
        val radarItem = this.radarItem ?: return null
        val links = radarItem.allLinkList.value
        var preLink = false
        // Once this item is passed, links whose videoItem is still null are skipped and the first
        // non-null one is returned.
        for (link in links) {
            if (link.videoItem.value === this.item) {
                preLink = true
                continue
            }
            if (preLink) {
                link.videoItem.value?.let {
                    return it
                } ?: continue
            }
        }
        return null
    }

    /**
     * Only a VideoState expands: every video in its folder becomes a fresh PlayItem with the
     * default PlayList origin; anything else yields just this item.
     */
    fun generateSlideList(): List<PlayItem> {
        return when (item) {
            is VideoState -> {
                val list = FolderRepository.getFolderState(item.folderId)
                    .videosFlow.value.map {
                        PlayItem(PlayItemType.VideoState, it)
                    }
                list
            }

            is VideoItem -> {
                listOf(this@PlayItem)
            }

            else -> {
                listOf(this@PlayItem)
            }
        }
    }

}
