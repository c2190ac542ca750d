/*
 * Downloads one audio item under the options' download id, sends each progress update to the task
 * through publishProgress, and returns the downloader's Boolean result unchanged.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioDownloader
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.task.DownloadOptions
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.StopFlag

suspend fun downloadItemAudio(audioItem: AudioItem, options: DownloadOptions,
                              dlTask: DownloadingTask, flag: StopFlag,
                              isFirst: Boolean, index: Int): Boolean {
    // The trailing lambda gets each progress value and suspends on publishProgress, so progress
    // writes go through withMain.
    val ret = AudioDownloader.downloadAudio( audioItem, options.downloadId,
        flag, false, 200) {
        publishProgress(dlTask, it)
    }

    return ret
}
