/*
 * Base for found video and audio entries: a replaceable url, a Compose-observed download task and
 * a random uuid fixed per instance.
 */
package com.torrovia.videolib.core.videoitem

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.httpkit.OkUrl
import java.util.UUID

/**
 * 发现的资源(视频或音频)的共同部分
 */
abstract class FoundItem(okUrl: OkUrl) {
    /**
     * Open so that subclasses can override the url property.
     */
    open var okUrl: OkUrl = okUrl

    /** 下载任务，有值表示已加入下载 */
    var downloadingTask: DownloadingTask? by mutableStateOf(null)

    /** 列表的key */
    val uuid: String = UUID.randomUUID().toString()
}
