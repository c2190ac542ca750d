/*
 * Records a successful download, appends the wallpaper to the download list, hides the wall list
 * if given, and optionally makes it current.
 */
package com.torrovia.wall

import androidx.compose.runtime.MutableState

private fun downloadWallPaperSuccess(
    wallPaper: WallPaper,
    isShowWallList: MutableState<Boolean>?,
    isSetCurrent: Boolean
) {
    wallPaper.downloadStatus = "success"
    wallPaper.downloaded = true
    WallState.wallDownloadList.add(wallPaper)

    isShowWallList?.let {
        isShowWallList.value = false
    }

    if (isSetCurrent) {
        WallState.setCurrentWallPaperAndSyncPref(wallPaper)
    }
}
