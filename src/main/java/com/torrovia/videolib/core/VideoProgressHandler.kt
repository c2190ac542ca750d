package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.kit.withMain

// Hands each progress update over to the main thread.
internal class VideoProgressHandler(private val dlTask: DownloadingTask) {
    /**
     * One action per update, so each main-thread write keeps its own progress value.
     */
    suspend operator fun invoke(progress: DownloadProgress) = withMain(VideoProgressMainAction(dlTask, progress)::invoke)
}
