/*
 * Makes the same assignment as applyThumbBox; downloadThumb calls this one inside withMain, and
 * only after a successful download.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.entity.ThumbBox
import java.io.File

fun applyThumbBoxOnMain(task: DownloadingTask, thumbPath: File) {
    task.thumbBox = ThumbBox(thumbPath.absolutePath)
}
