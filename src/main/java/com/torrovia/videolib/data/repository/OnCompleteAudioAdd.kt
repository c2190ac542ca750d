/*
 * When an audio download completes, adds its audio state to the folder whose id is stored on the
 * download entity.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.data.room.DownloadEntity

//音频下载成功时的回调
class OnCompleteAudioAdd(
    private val entity: DownloadEntity,
    private val audioState: AudioState
) {
    fun run() {
        FolderRepository.getFolderState(entity.folderId)
            .addAudio(audioState)
    }
}
