package com.torrovia.videolib.core.task

import android.net.Uri
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.httpkit.VideoType

/**
 * 新建下载的选项
 * @param duration 时长(秒)
 */
class DownloadOptions(
    val downloadId: Long,
    val folderState: FolderState,
    val location: DownloadLocation,
    val name: String,
    val videoType: VideoType,
    val outDirUri: Uri?,
    val duration: Long,
)
