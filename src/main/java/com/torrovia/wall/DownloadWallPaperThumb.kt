/*
 * Fetches a wallpaper's thumbnail URL into its default thumbnail file path.
 */
package com.torrovia.wall

import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl

private suspend fun downloadWallPaperThumb(
    wallPaper: WallPaper
) {
    val thumbLocalEmptyUrl = OkUrl(wallPaper.thumbUrl, null, null)
    // downloadAll reports the outcome as a Boolean, and a false result triggers the fallback
    // below.
    val isDownloadOkThumb = HttpGetSuspend.downloadAll(
        thumbLocalEmptyUrl,
        wallPaper.thumbDefault.absolutePath
    )
    //不成功就裁切大图
    if (isDownloadOkThumb.not()) {
        WallState.createThumb(wallPaper)
    }
}
