/*
 * Selects which MediaStore collection and public folder an album export goes to.
 */
package com.torrovia.videolib.media_kit.video_export

/**
 * 导出到相册时的媒体类型，决定系统目录：Movies、Music、Pictures
 */
enum class ExportFileType {
    Video,
    Audio,
    Image
}
