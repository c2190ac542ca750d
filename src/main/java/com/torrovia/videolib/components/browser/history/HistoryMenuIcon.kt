/*
 * Composable content for one history entry's menu: a clear icon, then ThisMenu, which gets the
 * shared visibility state and the entry.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.room.WebUrl

class HistoryItemMenuContent(
    private val isShowMenu: MutableState<Boolean>,
    private val url: WebUrl,
    private val domain: String?
) {
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Clear, contentDescription = "delete")
        // The third argument is true only when this item was built with no domain.
        ThisMenu(isShowMenu, url, domain == null)
    }
}
