/*
 * Collects image URLs into an observable list, deduplicated by URL and sorted by file size,
 * largest first. Each new URL is probed on the scope and added on the main thread unless it has no
 * size or is 1–4 px wide. Full loading through ImageCache waits for onTrigger; until then accepted
 * items queue in pendingList, and after it at most ten load at once under the semaphore.
 */
package com.torrovia.videolib.core.img

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrovia.videolib.RR
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.kit.sureMainThread
import com.torrovia.videolib.kit.withMain
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class ImgUrlParser(val scope: CoroutineScope) {

    var foundUrlSet = CopyOnWriteArraySet<String>()
    val mutex = Mutex()
    var semaphore = Semaphore(10)
    var foundImageList: SnapshotStateList<ImageItem> = mutableStateListOf()
    // Images whose info is read only once onTrigger has been called
    private val pendingList = mutableListOf<ImageItem>()
    var isTriggered by mutableStateOf(false)
    fun onTrigger() {
        // Runs only once; later calls do nothing.
        if (!isTriggered) {
            isTriggered = true
            pendingList.forEach {
                startReadImageInfo(it)
            }
            pendingList.clear()
        }
    }

    fun addFoundImage(imageItem: ImageItem) {
        sureMainThread()
        // A repeated URL only fills in a missing alt on a listed item and is never fetched again.
        if (foundUrlSet.contains(imageItem.okUrl.url)) {
            if (imageItem.alt.isNotEmpty()) {
                val oldItem =
                    foundImageList.firstOrNull { it.okUrl.url == imageItem.okUrl.url && it.alt.isEmpty() }
                oldItem?.alt = imageItem.alt
            }
            return
        }
        // The URL is recorded before probing, so a URL whose probe fails or is filtered out is
        // still treated as seen.
        foundUrlSet.add(imageItem.okUrl.url)
        scope.launch {
            HttpGetSuspend.readImageInfo(imageItem)
            // A size of zero or less drops the image; in the width check below, width 0 passes and
            // width 3 is dropped.
            if (imageItem.fileSize <= 0) return@launch
            // Images at most 4 px wide are not added
            if (imageItem.width in 1L..4L) {
                RR.i("${imageItem.okUrl.url} 未加入")
                return@launch
            }
            withMain {
                foundImageList.add(imageItem)
                sortList()
            }
            if (isTriggered) {
                startReadImageInfo(imageItem)
            } else {
                pendingList.add(imageItem)
            }
        }

    }

    fun sortList() {
        if (foundImageList.size > 1)
            foundImageList.sortByDescending { it.fileSize }
    }

    private fun startReadImageInfo(imageItem: ImageItem) {
        scope.launch {
            semaphore.withPermit {
                ImageCache.loadImageItem(imageItem)
                withMain {
                    // Items that addFoundImage already added are skipped, so each appears once;
                    // the filters run again on values loadImageItem may have changed.
                    if (!foundImageList.contains(imageItem)) {
                        if (imageItem.fileSize <= 0) return@withMain
                        if (imageItem.width in 1L..4L) return@withMain
                        foundImageList.add(imageItem)
                        sortList()
                    }
                }
            }
        }
    }

    /**
     * foundUrlSet is not cleared, so addFoundImage keeps ignoring URLs it has already seen.
     */
    fun onDestroy() {
        foundImageList.clear()
        pendingList.clear()
    }
}
