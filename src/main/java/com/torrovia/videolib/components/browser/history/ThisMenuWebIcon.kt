/*
 * Draws a site's icon for a menu entry by passing the entry's URL to WebIcon at a fixed 24dp
 * square.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.data.room.WebUrl

/** 菜单中显示的网站图标 */
@Composable
internal fun ThisMenuWebIcon(webUrl: WebUrl) {
    WebIcon(webUrl.url, Modifier.size(24.dp))
}
