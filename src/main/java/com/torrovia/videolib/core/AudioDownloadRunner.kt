/*
 * Binds an audio item, its download id and a shared task reference, so a later call only supplies
 * the stop settings to start AudioDownloader.downloadAudio.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.audio.AudioDownloader
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.StopFlag
import kotlin.jvm.internal.Ref

internal class AudioDownloadRunner(
    private val audioItem: AudioItem,
    private val downloadId: Long,
    private val dlTask: Ref.ObjectRef<DownloadingTask>
) {
    /**
     * Progress from the download goes to a fresh AudioDownloadProgressHandler built on the same
     * shared task reference.
     */
    suspend operator fun invoke(
        flag: StopFlag,
        wholeStopFlag: Boolean,
        groupNum: Int
    ) = AudioDownloader.downloadAudio(audioItem, downloadId, flag, wholeStopFlag, groupNum, AudioDownloadProgressHandler(dlTask)::invoke)
}
