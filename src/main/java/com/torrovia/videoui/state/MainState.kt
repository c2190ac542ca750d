/*
 * Holds the main screen's shared UI state as one global object. This covers the bottom tab, a
 * stack of pages opened over Home, full-screen and dialog flags, and the home screenshot. Most
 * fields are Compose state, so any screen that reads them recomposes when they change.
 */
package com.torrovia.videoui.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videoui.main.Page

/**
 * State of the main screen: bottom tab, page stack over the tabs, full screen and dialogs.
 */
object MainState {

    /** 底部导航当前选中：0 浏览器，1 下载中，2 已下载 */
    var bottomBarIndex by mutableIntStateOf(0)
        /**
         * The setter is private, so every tab change goes through bottomBarIndexSet and gets
         * logged.
         */
        private set

    fun bottomBarIndexSet(index: Int) {
        RR.i("bottomBarIndexSet:$index")
        bottomBarIndex = index
    }

    /** Pages opened over Home, the last one on top; Home itself is never in the stack. */
    val pageStack = mutableStateListOf<Page>()

    val currentPage: Page
        get() = pageStack.lastOrNull() ?: Page.Home

    /**
     * Going Home clears the whole stack.
     */
    fun navGo(page: Page) {
        if (page == Page.Home) {
            pageStack.clear()
            return
        }
        // Removing before adding moves an open page to the top instead of stacking it twice, for
        // example [A, B] then navGo(A) gives [B, A].
        pageStack.remove(page)
        pageStack.add(page)
    }

    fun navBack() {
        // On an empty stack this does nothing and currentPage stays Home.
        pageStack.removeLastOrNull()
    }

    var isFullScreen by mutableStateOf(false)

    val isShowDownloadPlane = mutableStateOf(false)

    var isShowRateApp by mutableStateOf(false)

    /**
     * A plain field, not Compose state, so changing it never triggers recomposition.
     */
    var activityPaused = false

    /** Screenshot of the home page, shown for the home tab in the tab overview. */
    val homeCapture = mutableStateOf<Any?>(null)
}
