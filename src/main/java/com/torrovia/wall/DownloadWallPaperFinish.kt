/*
 * Optionally makes the wallpaper current and syncs preferences, then hides the wall list when a
 * state holder is given.
 */
package com.torrovia.wall

import androidx.compose.runtime.MutableState

private fun downloadWallPaperFinish(
    isSetCurrent: Boolean,
    wallPaper: WallPaper,
    isShowWallList: MutableState<Boolean>?
) {
    if (isSetCurrent) {
        WallState.setCurrentWallPaperAndSyncPref(wallPaper)
    }
    isShowWallList?.let {
        isShowWallList.value = false
    }
}
