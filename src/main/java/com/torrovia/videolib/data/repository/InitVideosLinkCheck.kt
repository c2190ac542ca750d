/*
 * Checks whether a video's link is still valid and, if the check ends in an HTTP error status,
 * marks the paired download task as stopped for a link error. The suspend check must finish before
 * the status is read.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopReason

/**
 * 视频初始去检查视频链接是否有效
 *
 */
class InitVideosLinkCheck(
    private val videoItem: VideoItem,
    private val downloadItem: DownloadItem
) {

    suspend fun run() {
        PlayListState.checkLinkInvalid(videoItem)
        // Only the HTTP code error status stops the task; any other status leaves the stop flag
        // unchanged.
        if (videoItem.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.HTTP_CODE_ERR) {
            downloadItem.downloadingTask.stopFlag.stopReason = StopReason.Err
            downloadItem.downloadingTask.stopFlag.errReason = ErrReason.LINK_ERR
        }
    }

}
