/*
 * Starts and tracks radar runs. A seed, either a playlist VideoItem or a saved VideoState, holds
 * its RadarItem in its own radarItem flow. The start functions move the seed to the front of
 * radarSeedList and return the held item when one is present; otherwise they build a new item and
 * start it. startForPlayListVideoItem also publishes the item and its video through the two flows
 * and sets isShow. findRadarSeed maps a RadarItem back to the seed that holds it.
 */
package com.torrovia.videolib.core.webview.hidewebview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The radar: from a seed (a playlist item, or the video playing) it opens the seed's page in hidden
 * WebViews, collects the page's similar links and sniffs each for its video.
 */
object RadarState {
    enum class RadarStatus {
        STOP, ERROR, STOPPING, GET_LINKS, GET_VIDEO_ITEM;

        /** The status as the radar header shows it. */
        fun toStr(): String = when (this) {
            STOP -> "已停止"
            ERROR -> "获取链接失败"
            STOPPING -> LangState.getString(R.string.stopping_in_progress)
            GET_LINKS -> LangState.getString(R.string.background_fetching_links)
            GET_VIDEO_ITEM -> LangState.getString(R.string.radar)
        }
    }

    var isShow by mutableStateOf(false)

    val radarItem = MutableStateFlow<RadarItem?>(null)
    val currentPlayListVideoItem = MutableStateFlow<VideoItem?>(null)

    /** The seeds (VideoItem or VideoState) radar items were started for, newest first. */
    val radarSeedList = mutableStateListOf<Any>()

    /**
     * Compares by reference, so only the instance a seed holds matches; returns null when no seed
     * holds it.
     */
    fun findRadarSeed(radarItem: RadarItem): Any? = radarSeedList.firstOrNull {
        when (it) {
            is VideoItem -> it.radarItem.value === radarItem
            is VideoState -> it.radarItem.value === radarItem
            else -> false
        }
    }

    private fun addSeed(seed: Any) {
        // Removing before inserting at 0 keeps each seed once; starting a seed again moves it to
        // the front.
        radarSeedList.remove(seed)
        radarSeedList.add(0, seed)
    }

    /** A playlist item's radar, shown in the radar sheet; a running radar of the item is reused. */
    fun startForPlayListVideoItem(videoItem: VideoItem, inject: HideWebViewState.WebViewInject) {
        currentPlayListVideoItem.value = videoItem
        // radarItem is set before isShow, so the sheet shows this item when it opens.
        radarItem.value = startForVideoItemFromExoPlayer(videoItem, inject)
        isShow = true
    }

    fun startForVideoItemFromExoPlayer(videoItem: VideoItem, inject: HideWebViewState.WebViewInject): RadarItem {
        addSeed(videoItem)
        // An existing item is returned without being started again, but the seed is still moved to
        // the front.
        videoItem.radarItem.value?.let { return it }
        RR.i("雷达开始:${videoItem.fromUrl}")
        return RadarItem.build(videoItem, inject).apply { start(videoItem) }
    }

    fun startForVideoStateFromExoPlayer(videoState: VideoState, inject: HideWebViewState.WebViewInject): RadarItem {
        addSeed(videoState)
        videoState.radarItem.value?.let { return it }
        return RadarItem.build(videoState, inject).apply { start(videoState) }
    }
}
