package com.torrovia.videolib.core.task

/**
 * 下载位置：App内、外部文件夹(SAF)、系统相册
 */
enum class DownloadLocation(val intValue: Int) {
    InApp(0),
    OutFolder(1),
    PhotoAlbum(2);

    companion object {
        fun fromIntValue(value: Int): DownloadLocation = entries.firstOrNull { it.intValue == value } ?: InApp
    }
}
