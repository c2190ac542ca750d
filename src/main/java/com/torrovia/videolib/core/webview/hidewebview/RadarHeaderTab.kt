package com.torrovia.videolib.core.webview.hidewebview

/**
 * The doc labels map to Ok through Ignore in order; All has none.
 */
enum class RadarHeaderTab {
    /**
     * 完成 运行中 错误 已忽略
     */
    All, Ok, Running, Error, Ignore
}
