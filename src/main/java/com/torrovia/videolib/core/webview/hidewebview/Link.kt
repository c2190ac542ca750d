/*
 * Describes one discovered link with its optional image, collected hrefs, heading and matched
 * ignore rule. Compose state backs the task and selection flag, while flows carry status, video
 * item and readiness.
 */
package com.torrovia.videolib.core.webview.hidewebview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.md5
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.util.UUID
import kotlin.io.resolve

//todo 直观显示宽高比 最大or最小
data class Link(val url: String, val imgUrl: String? = null) {

    val aHrefList: MutableList<String> = ArrayList()
    var h1: String? = null
    /**
     * Declared in the body, so it is left out of equals and hashCode; copy() builds a new instance
     * and so gets a new id.
     */
    val uuid = UUID.randomUUID().toString()
    /**
     * Filled by RadarIgnore.isHit with the first rule that matched this url.
     */
    var ignoreRole: RadarIgnoreRole? = null
    var videoItem: MutableStateFlow<VideoItem?> = MutableStateFlow(null)

    //todo 不可序列化
    var task: HideWebViewTask? by mutableStateOf(null)
    var status: MutableStateFlow<LinkStatus> = MutableStateFlow(LinkStatus.WAIT)

    var isAddReady = MutableStateFlow(false)
    /**
     * Every new link starts selected.
     */
    var isSelected by mutableStateOf(true)

    // 缓存目录/链接目录/url的md5
    val linkBaseDir: File
        get() = DownloadEngine.appContext.cacheDir.resolve(DownloadEngine.linkFolderName)
            .resolve(url.md5())
}
