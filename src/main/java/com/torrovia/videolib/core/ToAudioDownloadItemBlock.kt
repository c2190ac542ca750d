package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask

/**
 * 有下载进度更新，将下载进度覆盖到DownloadingTask
 */
internal fun toAudioDownloadItemBlock(dlTask:DownloadingTask,downloadProgress: DownloadProgress){
    //覆盖进度
    dlTask.downloadProgress = downloadProgress
}
