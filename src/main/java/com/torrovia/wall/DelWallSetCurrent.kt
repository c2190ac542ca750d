/*
 * Picks the current wallpaper, falling back to the default when no downloads remain.
 */
package com.torrovia.wall

fun delWallSetCurrent(index: Int) {
    WallState.currentWallPaper =
        if (WallState.wallDownloadList.isEmpty()) {
            WallState.defaultWallPaper
        } else {
            WallState.wallDownloadList[index]
        }
}
