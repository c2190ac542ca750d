/*
 * Marks where a video item came from: a playlist, radar or a web view.
 */
package com.torrovia.videolib.player

enum class VideoItemFrom {
    PlayList,
    Radar,
    WebView
}
