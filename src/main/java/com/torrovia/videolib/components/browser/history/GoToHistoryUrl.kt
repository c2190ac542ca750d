/*
 * A no-argument callback that first closes the history page, then loads the chosen WebUrl.
 */
package com.torrovia.videolib.components.browser.history

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.room.WebUrl

class HistoryItemOpenAction(
    private val onCloseHistoryPage: () -> Unit,
    private val url: WebUrl
) : () -> Unit {
    override fun invoke() {
        onCloseHistoryPage()
        // When webViewEngine is null the page still closes, but no URL loads.
        DownloadEngine.webViewEngine?.onGo(url.url)
    }
}
