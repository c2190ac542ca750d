/*
 * Downloads a fixed set of initial wallpapers by id and records overall success in a preference
 * flag.
 */
package com.torrovia.wall

import com.torrovia.wall.pref.Pref

suspend fun downloadInitWall() {
    val isDownloadInitWallPrefKey = "is_download_init_wall"
    var succ = true
    val initWallIds = arrayOf("9dqlwd",
        "7p8r59",
        "p22y1p",
        "exj2mw",
        "m3xdg1",
        "m3jx88",
        "l85z2l", "7pkg2v")
    initWallIds.forEach {
        val wall = WallState.getWall(it)
        if (wall != null) {
            val isOk = WallState.downloadWallPaper(wall, null, false)
            // Ids with no wall are skipped without clearing succ, so only a false download result
            // leaves the flag unset.
            if (isOk == false) {
                succ = false
            }
        }
    }
    if (succ) {
        Pref.setBoolean(isDownloadInitWallPrefKey, true)
    }
}
