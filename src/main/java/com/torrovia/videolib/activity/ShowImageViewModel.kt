/*
 * Holds the state behind a thumbnail scrubber for an M3U8 video. initM3u8 parses the playlist on
 * an IO coroutine and publishes the parsed item and its segment count. While the user drags,
 * onValueChange turns the slider value into a segment index and a preview time.
 * onValueChangeFinished then fetches a thumbnail for that segment unless one is cached or a load
 * is running. Fetched images go into extIndexMapImage and imageIndexList, which showPreImage and
 * showNextImage step through, and writes from IO coroutines go through withMain.
 */
package com.torrovia.videolib.activity

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.m3u8.M3u8Parser
import com.torrovia.videolib.core.m3u8.videoitem.IndexThumbKit
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.withMain

import java.util.TreeMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShowImageViewModel : ViewModel() {

    var videoUrl: String? = null

    var videoType: VideoType? = null

    /**
     * -1 means no segment with an image is selected yet; later values come from cached or fetched
     * indices.
     */
    private val currentM3u8IndexState = mutableIntStateOf(-1)

    var currentM3u8Index: Int
        get() = currentM3u8IndexState.intValue
        set(value) {
            currentM3u8IndexState.intValue = value
        }

    // 截图的索引
    var imageIndexList = mutableStateListOf<Int>()

    /**
     * Maps a segment index to its image File, so a segment that already has an image is not
     * downloaded again.
     */
    var extIndexMapImage = TreeMap<Int, Any>()

    var videoHeight = 200

    var currentJob: Job? = null

    private var m3u8IndexVideoItemState = mutableStateOf<M3u8IndexVideoItem?>(null)

    var m3u8IndexVideoItem: M3u8IndexVideoItem?
        get() = m3u8IndexVideoItemState.value
        set(value) {
            m3u8IndexVideoItemState.value = value
        }

    var previewIndex = 0f

    // 当前索引的时长（秒）
    private var previewSecState = mutableIntStateOf(0)
    var previewSec: Int
        get() = previewSecState.intValue
        set(value) {
            previewSecState.intValue = value
        }

    // 总时长（秒）
    var videoDurationSec = 0L

    // 是否正在拖动
    private var isSlidingState = mutableStateOf(false)
    var isSliding: Boolean
        get() = isSlidingState.value
        set(value) {
            isSlidingState.value = value
        }

    private var extSizeState = mutableIntStateOf(0)
    var extSize: Int
        get() = extSizeState.intValue
        set(value) {
            extSizeState.intValue = value
        }

    fun initM3u8() {
        if (videoType == VideoType.M3u8) {
            viewModelScope.launch(Dispatchers.IO) {
                // videoUrl must be set before this call, or the !! throws inside the coroutine.
                val item = M3u8Parser.parseM3u8Url(OkUrl(videoUrl!!), false, null)
                if (item is M3u8IndexVideoItem) {
                    withMain {
                        m3u8IndexVideoItem = item
                        extSize = item.m3u8?.extInfList?.size ?: 0
                    }
                }
            }
        }
    }

    fun onValueChange(newValue: Float) {
        previewIndex = newValue

        isSliding = true

        // Truncates the slider value to a segment index, e.g. 3.7 becomes 3.
        val s = newValue.toInt()

        // 计算当前时长
        val m3u8IndexVideoItem = m3u8IndexVideoItem
        if (m3u8IndexVideoItem != null) {
            val m3u8 = m3u8IndexVideoItem.m3u8
            if (m3u8 != null) {
                // 计算当前进度
                var sec = 0f
                // Sums the durations of segments up to and including index s; segments 0, 1, 2
                // lasting 10, 10 and 8 s with s = 1 give 20 s.
                for (extInf in m3u8.extInfList) {
                    if (extInf.index > s) {
                        break
                    }

                    sec += extInf.durationSec
                }

                previewSec = sec.toInt()
            }
        }
    }

    fun showPreImage() {
        // indexOf gives -1 when the current index has no image, so stepping back does nothing.
        var index = imageIndexList.indexOf(currentM3u8Index)
        if (index > 0) {
            currentM3u8Index = imageIndexList[index - 1]
            onValueChange(currentM3u8Index.toFloat())
        }
    }

    fun showNextImage() {
        var index = imageIndexList.indexOf(currentM3u8Index)
        // With index -1 this jumps to the first image when the list is not empty.
        if (index < imageIndexList.size - 1) {
            currentM3u8Index = imageIndexList[index + 1]
            onValueChange(currentM3u8Index.toFloat())
        }
    }

    fun onValueChangeFinished() {
        isSliding = false

        startGetThumb()
    }

    fun stopLoadThumb() {
        currentJob?.cancel()
        m3u8IndexVideoItem?.isLoadingThumb = false
    }

    private fun startGetThumb() {
        if (m3u8IndexVideoItem == null) {
            return
        }

        // A running fetch blocks new ones; stopLoadThumb clears this flag after cancelling the
        // job.
        if (m3u8IndexVideoItem?.isLoadingThumb == true) {
            return
        }

        val s = previewIndex.toInt()

        // A segment with a cached image is shown at once, with no new download.
        if (extIndexMapImage.containsKey(s)) {
            currentM3u8Index = s
            return
        }

        currentJob = viewModelScope.launch(Dispatchers.IO) {
            // The timestamp keeps repeated fetches for the same position from writing to the same
            // file name.
            val imgFile = DownloadEngine.cacheDelOnStart.resolve(
                "${System.currentTimeMillis()}_${previewIndex}.jpg"
            )

            // Images are appended in fetch order, not sorted by segment, so previous and next
            // follow the order in which thumbnails were loaded.
            IndexThumbKit.getImage(m3u8IndexVideoItem!!, imgFile, s, {
                withMain {
                    // 输入之后把索引设置到有图片的状态中
                    currentM3u8Index = s

                    // 设置图片
                    extIndexMapImage[s] = imgFile

                    // 加入索引
                    imageIndexList.add(currentM3u8Index)
                }
            })
        }
    }
}
