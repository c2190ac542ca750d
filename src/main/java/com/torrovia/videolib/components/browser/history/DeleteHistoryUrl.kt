/*
 * A no-argument callback that removes one WebUrl from the browsing history.
 */
package com.torrovia.videolib.components.browser.history

import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.data.room.WebUrl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HistoryItemDeleteAction(
    private val url: WebUrl
) : () -> Unit {
    override fun invoke() {
        // Runs delHistory on the IO dispatcher, so the caller's thread is not blocked by the
        // removal.
        MainScope().launch(Dispatchers.IO) { HistoryState.delHistory(url) }
    }
}
