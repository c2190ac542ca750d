/*
 * Undoes a wallpaper's downloaded state and points its matching list entry at a cached thumbnail.
 */
package com.torrovia.wall

import java.io.File

fun delWallResetPaper(wallPaper: WallPaper) {
    WallState.wallDownloadList.remove(wallPaper)
    wallPaper.downloaded = false
    // The lookup matches by id, so the list entry may be a different object from wallPaper.
    val wall = WallState.wallList.find { it.id == wallPaper.id }
    if (wall != null) {
        val thumb =
            WallState.appContext.cacheDir.resolve(WallState.cacheDelOnStartFolder)
                .resolve(wallPaper.id)
                .resolve("thumb.jpg")
        if (thumb.exists()) {
            wall.thumbLocalPathState = thumb.absolutePath
        } else {
            // With no cached thumbnail yet, the current thumbnail file is moved into the cache
            // path first.
            wallPaper.thumbLocalPathState?.let {
                File(it).renameTo(thumb)
                wall.thumbLocalPathState = thumb.absolutePath
            }
        }
        wall.downloaded = false
    }
}
