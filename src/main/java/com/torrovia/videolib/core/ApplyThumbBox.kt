/*
 * Wraps the thumbnail file's absolute path in a new ThumbBox and assigns it to the task, replacing
 * any earlier one.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.ThumbBox
import java.io.File

fun applyThumbBox(task: DownloadingTask, thumbPath: File) {
    task.thumbBox = ThumbBox(thumbPath.absolutePath)
}
