/*
 * Maps each download location to its stored int, its icon and its localized name.
 */
package com.torrovia.videolib.core.task

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.LangState

/**
 * 下载位置：App内、外部文件夹(SAF)、系统相册
 */
enum class DownloadLocation(val intValue: Int) {
    /**
     * fromIntValue matches on intValue, so changing these numbers changes how stored values map
     * back.
     */
    InApp(0),
    OutFolder(1),
    PhotoAlbum(2);

    // Icons and names as the download-position guide shows them; audio in the system library gets the audio icon.
    fun iconRes(type: MediaTypeEnum): Int = when (this) {
        InApp -> R.drawable.folder_fill
        OutFolder -> R.drawable.folder_outline
        PhotoAlbum -> if (type == MediaTypeEnum.Audio) R.drawable.audiotrack else R.drawable.photo_album
    }

    /**
     * The name is looked up on every call rather than cached.
     */
    fun toStr(): String = LangState.getString(
        when (this) {
            InApp -> R.string.in_app
            OutFolder -> R.string.out_storage
            PhotoAlbum -> R.string.system_album
        }
    )

    companion object {
        // Unknown stored values fall back to InApp instead of throwing.
        fun fromIntValue(value: Int): DownloadLocation = entries.firstOrNull { it.intValue == value } ?: InApp
    }
}
