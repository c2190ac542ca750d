/*
 * A suspending wrapper that hands a full history deletion to HistoryState.delAll.
 */
package com.torrovia.videolib.components.browser.history

import com.torrovia.videolib.core.webview.HistoryState

suspend fun deleteAllHistory() {
    HistoryState.delAll()
}
