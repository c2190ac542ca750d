/*
 * Points the wallpaper's thumbnail state at its default thumbnail file path.
 */
package com.torrovia.wall

private fun downloadWallPaperThumbDefault(
    wallPaper: WallPaper
) {
    wallPaper.thumbLocalPathState = wallPaper.thumbDefault.absolutePath
}
