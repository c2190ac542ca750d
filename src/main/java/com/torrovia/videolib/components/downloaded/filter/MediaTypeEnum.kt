package com.torrovia.videolib.components.downloaded.filter

/**
 * 文件类型
 */
enum class MediaTypeEnum {
    /**
     * Reordering or renaming entries changes their ordinal and name values.
     */
    Video,//视频
    Image,//图片
    Audio,//音频
}
