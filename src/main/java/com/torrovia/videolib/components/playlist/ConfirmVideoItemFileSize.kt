package com.torrovia.videolib.components.playlist

import com.torrovia.videolib.core.videoitem.VideoItem

suspend fun confirmVideoItemFileSize(
    item: VideoItem,
) {
    // The check uses the item's own playListDir, never a directory from the caller.
    val playListDir = item.playListDir
    item.sureFileSizeOk(playListDir)
}
