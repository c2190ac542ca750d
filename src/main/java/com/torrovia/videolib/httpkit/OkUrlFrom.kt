/*
 * Origin of a link, carried unchanged into every redirect copy.
 */
package com.torrovia.videolib.httpkit

/** Where a link was found. */
enum class OkUrlFrom {
    Default,
    WebView,
    MergeVideoAudio,
    SmallMp4
}
