/*
 * Keeps an in-memory list of recent plays, newest first, exposed as a StateFlow. PlayerState.open
 * calls add for every item it opens. add wraps the item in a PlayHistory tagged with where it came
 * from, and remove drops every entry for a given object.
 */
package com.torrovia.videolib.player

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * 一条播放记录。item 是 VideoState 或 VideoItem；片单项目带 playListUrl，雷达项目带 radarUrl
 */
class PlayHistory(
    val item: Any,
    val playListUrl: String? = null,
    val radarUrl: String? = null,
    val time: Long = System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
)

/** 最近播放记录，最新的在前 */
object PlayHistoryState {
    /**
     * Cap on the list; an add that makes it 21 long drops the oldest entry.
     */
    private const val MAX = 20
    private val _playHistoryList = MutableStateFlow<List<PlayHistory>>(emptyList())
    val playHistoryList: StateFlow<List<PlayHistory>> = _playHistoryList

    /**
     * Duplicates are found by reference (!==). Re-adding the same object moves it to the front, so
     * [B, A] plus A gives [A, B]. An equal but distinct object adds a second entry.
     */
    fun add(playItem: PlayItem) {
        val item = playItem.item
        // Only a VideoState, or a VideoItem from PlayList or Radar, is recorded. WebView items and
        // any other type return without touching the list.
        val history = when (item) {
            is VideoState -> PlayHistory(item)
            is VideoItem -> when (playItem.videoItemFrom) {
                VideoItemFrom.PlayList -> PlayHistory(item, playListUrl = item.fromUrl)
                VideoItemFrom.Radar -> PlayHistory(item, radarUrl = item.fromUrl)
                VideoItemFrom.WebView -> return
            }
            else -> return
        }
        // 同一个项目只保留最新一条
        _playHistoryList.update { list ->
            (listOf(history) + list.filter { it.item !== item }).take(MAX)
        }
    }

    // 删除的项目不再留在记录里
    fun remove(item: Any) {
        // Matching is by reference, as in add, so only the very object that was recorded is
        // removed.
        _playHistoryList.update { list -> list.filter { it.item !== item } }
    }
}
