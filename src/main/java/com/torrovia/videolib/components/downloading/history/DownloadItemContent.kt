/*
 * Renders one download-history row in a lazy list. Entries marked as deleted from history are
 * skipped. When a site is selected in webSite, only entries whose source URL domain equals that
 * value are shown.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.kit.UrlKit

class DownloadItemContent(
    private val items: List<Any?>,
    private val webSite: MutableState<Any?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // Throws if the item at index is not a DownloadEntity, and the index must lie within
        // items.
        item as DownloadEntity
        if (item.delFromHistory == 0){//未删除
            if (webSite.value != null) {
                if (UrlKit.getDomainFromUrlWithHttp(item.fromUrl) == webSite.value){
                    DownloadHistoryItem(item)
                }
            } else {
                DownloadHistoryItem(item)
            }
        }
    }
}
