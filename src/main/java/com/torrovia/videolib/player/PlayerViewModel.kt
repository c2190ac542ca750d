/*
 * A plain holder of Compose state for the player screen: the current item, folder, panel flags,
 * resize mode and playback options. The UI reads and writes these fields directly. The only logic
 * here is the HDR guard and a toast passthrough.
 */
package com.torrovia.videolib.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.SysKit

/**
 * 旧版播放界面（components/player）的状态
 */
class PlayerViewModel {
    // AB 区间的起点和终点（毫秒），未设置为 null
    class AB {
        /**
         * A and B are separate states, so either end can be set or cleared on its own.
         */
        var A by mutableStateOf<Long?>(null)
        var B by mutableStateOf<Long?>(null)
    }

    var videoState by mutableStateOf<VideoState?>(null)
    var videoItem by mutableStateOf<VideoItem?>(null)
    var currentFolder by mutableStateOf<FolderState>(FolderRepository.root)
    var playListDomain by mutableStateOf("")

    var isShowSetting by mutableStateOf(false)
    var isShowSpeedChoice by mutableStateOf(false)
    var isShowVideoList by mutableStateOf(false)
    /**
     * A second name for isShowVideoList; both read and write the same state. The JvmName keeps
     * this setter from clashing with isShowVideoList's setter, which also compiles to
     * setShowVideoList.
     */
    var showVideoList: Boolean
        get() = isShowVideoList
        @JvmName("setShowVideoListAlias") set(value) { isShowVideoList = value }
    var playerViewResizeMode by mutableIntStateOf(RESIZE_MODE_FIT)

    var canHdr by mutableStateOf(false)
    var isHdr by mutableStateOf(false)
    var isLooping by mutableStateOf(false)
    val abB = AB()
    /**
     * Seek step in seconds, 10 by default.
     */
    var fastSeconds by mutableIntStateOf(10)
    var enableBackgroundPlay by mutableStateOf(false)
    var enableFocus by mutableStateOf(true)
    var enableDucking by mutableStateOf(true)

    // 只有设备支持时才切到 HDR
    fun reloadToHdr(enable: Boolean) {
        // Asking for HDR when canHdr is false leaves isHdr false; turning HDR off always works.
        isHdr = enable && canHdr
    }

    fun toast(text: String) {
        SysKit.toast(text)
    }
}
