/*
 * Fetches an image URL into thumbPath using HttpGetSuspend.downloadAllUseTmp, then logs and
 * attaches the file to the task inside withMain.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.withMain
import java.io.File

suspend fun downloadThumb(imageUrl: String, thumbPath: File, dlTask: DownloadingTask) {
    val okUrl = OkUrl(imageUrl)
    val ok = HttpGetSuspend.downloadAllUseTmp(okUrl, thumbPath.absolutePath)

    // When the download reports failure, nothing is logged and the task's thumbBox keeps its
    // previous value.
    if(ok) {
        RR.i("下载缩略图成功")
        withMain { applyThumbBoxOnMain(dlTask, thumbPath) }
    }
}
