/*
 * When a video download completes, adds its video state to the folder whose id is stored on the
 * download entity.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.data.room.DownloadEntity

//视频下载成功时的回调
class OnCompleteVideoAdd(
    private val entity: DownloadEntity,
    private val videoState: VideoState
) {
    fun run() {
        FolderRepository.getFolderState(entity.folderId)
            .addVideo(videoState)
    }
}
