package com.torrovia.videolib.core.task

import com.torrovia.videolib.core.MediaType

/**
 * 下载进度
 * @param speed 距上一次回调(约1秒)下载的字节数
 */
data class DownloadProgress(
    val total: Long,
    val hasDownload: Long,
    val speed: Long,
    val percent: Float,
    val mediaType: MediaType,
)
