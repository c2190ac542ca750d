/*
 * Navigation targets: callers pass a value to MainState.navGo or ComposeActivity.toPage to choose
 * the screen.
 */
package com.torrovia.videoui.main

/**
 * Pages shown over the main tabs (MainState's stack) or in ComposeActivity.
 */
enum class Page {
    Home,
    Tab,
    Guide,
    BookMark,
    History,
    HistoryForDomain,
    DownloadingHistory,
    DownloadPosGuide,
    SetCalcPasswordPage,
    Setting,
}
