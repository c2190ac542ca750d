package com.torrovia.videolib.core

/**
 * The kind of media a found URL points to.
 */
enum class UrlType {
    Video,//视频
    Image,//图片
    Audio,//音频
}
