package com.torrovia.videolib.core

import com.torrovia.videolib.AdShowListener

// DownloadEngine.adShowListener stays here until AdShowListener (DownloadingTask, VideoItem, PlayItem) is in the
// build; then it belongs in the DownloadEngine object itself (callers import it meanwhile).

private var currentAdShowListener: AdShowListener? = null

/**
 * 广告回调，宿主设置；为空时不显示广告
 */
var DownloadEngine.adShowListener: AdShowListener?
    get() = currentAdShowListener
    set(value) {
        currentAdShowListener = value
    }
