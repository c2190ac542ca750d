/*
 * Holds updateDownloadingMutex while it scans the downloading list for video items whose task
 * flags an invalid link. Each one gets similar items from the newly fetched list swapped in, and a
 * toast is shown on the main thread for each swap.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.kit.withMain
import kotlinx.coroutines.sync.withLock

/**
 * 刷新正在下载但是链接失效的视频项的链接
 * @param list 新获取到的视频项列表
 */
internal suspend fun WebViewFragment.refreshDownloadingLinks(list: List<VideoItem>) {
    updateDownloadingMutex.withLock {
        DownloadingData.downloadingList.value.filter {
            it.item is VideoItem && it.downloadingTask.stopFlag.isLinkInvalid.value
        }.forEach { downloading ->
            val item = downloading.item as VideoItem
            // No break follows a match, so every similar new item triggers its own replacement and
            // toast.
            list.forEach { newItem ->
                if (item.isSimilar(newItem)) {
                    UpdateVideoItem.replaceDownloadingVideoItem(downloading, newItem)
                    withMain { showRefreshSuccessToast(item) }
                }
            }
        }
    }
}
