/*
 * Deletes a wallpaper's directory together with everything inside it.
 */
package com.torrovia.wall

fun delWallDeleteDir(wallPaper: WallPaper) {
    wallPaper.dir.deleteRecursively()
}
