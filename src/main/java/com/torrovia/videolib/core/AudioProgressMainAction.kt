/*
 * Writes one progress value into whichever task the shared reference holds when the action runs.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.task.DownloadingTask
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class AudioProgressMainAction(
    private val dlTask: Ref.ObjectRef<DownloadingTask>,
    private val progress: DownloadProgress
) {
    suspend operator fun invoke(main: CoroutineScope) {
        // Reading element here, not at construction, reaches a task placed in the reference after
        // this action was built.
        dlTask.element.downloadProgress = progress
    }
}
