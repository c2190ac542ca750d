/*
 * Marks a wallpaper's download status as failed using the string err.
 */
package com.torrovia.wall

private fun downloadWallPaperError(
    wallPaper: WallPaper
) {
    wallPaper.downloadStatus = "err"
}
