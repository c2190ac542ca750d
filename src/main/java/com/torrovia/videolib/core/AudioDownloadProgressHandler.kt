/*
 * Holds a shared reference to an audio downloading task, so progress reporting can be passed
 * around as one suspend function.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.kit.withMain
import kotlin.jvm.internal.Ref

// Hands each progress update over to the main thread.
internal class AudioDownloadProgressHandler(
    private val dlTask: Ref.ObjectRef<DownloadingTask>
) {
    /**
     * A new main-thread action is built for every update, each carrying that single progress
     * value.
     */
    suspend operator fun invoke(progress: DownloadProgress) = withMain(AudioProgressMainAction(dlTask, progress)::invoke)
}
