/*
 * Resolves the VideoItem for a Link, preferring a locally saved copy and otherwise loading the
 * page in a hidden WebView. On a cache hit, getVideoItem refreshes the playlist, downloaded and
 * downloading state, starts background fetches for a missing thumbnail or a zero file size, copies
 * the link's image URL and anchor texts, and then publishes the item through link.videoItem. On a
 * miss, getVideoItemFromWebView queues a FIND_NEW HideWebViewTask and suspends until that task
 * ends. Its onSuccess publishes the new item, caches it in memory by URL and saves it locally.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.videoitem.VideoItemCache
import com.torrovia.videolib.core.videoitem.VideoItemNameType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import kotlinx.coroutines.flow.update

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object RadarItemGetVideoItem {

    /**
     * Returns nothing: callers see the result only when link.videoItem changes, either at once
     * from the cache or from the WebView task's onSuccess.
     */
    suspend fun getVideoItem(activityInject: HideWebViewState.WebViewInject, videoItem: VideoItem, link: Link, nameType: VideoItemNameType, aHrefTextIndex: Int) {
        val cacheVideoItem = LinkState.loadVideoItemLocal(link)
        // On this path the returned item is ignored, because onSuccess has already pushed it into
        // link.videoItem.
        if (cacheVideoItem == null) {
            // 元素获取本机缓存失败，需要重新访问网页获取元素
            getVideoItemFromWebView(activityInject, videoItem, link, nameType, aHrefTextIndex)
            return
        } else {
            // 计算是否已被添加到播放列表
            cacheVideoItem.checkIsAddPlaylist()
            // 计算是否已被下载
            cacheVideoItem.checkIsDownloaded()
            // 计算是否在下载列表中
            cacheVideoItem.findDownloadingTask()
            // 视频缩略图还未加载
            if (cacheVideoItem.thumbPath == null) {
                RR.i("${cacheVideoItem.webTitle} thumbPath == null")
                // 如果FixVideo目錄不存在，則創建目錄
                val fixDir = link.linkBaseDir.resolve(cacheVideoItem.videoType.toName())
                if (!fixDir.exists()) {
                    fixDir.mkdirs()
                }
                //获取缩率图，缩率图存储于videoItem.thumbPath中
                val file = fixDir.resolve("thumb.jpg")
                // An index item fetches its own thumbnail. A master item borrows one from its
                // first child, and only when that child is an M3u8IndexVideoItem. Other item types
                // get no thumbnail here.
                if (cacheVideoItem is M3u8IndexVideoItem) {
                    // ioLaunch does not wait for the fetch, so the item is published below while
                    // thumbPath and fileSize may still be missing, and they fill in later.
                    ioLaunch {
                        cacheVideoItem.getThumb(file)
                    }
                } else if (cacheVideoItem is MasterVideoItem) {
                    val firstChild = cacheVideoItem.childVideoList?.getOrNull(0)
                    if (firstChild != null) {
                        if (firstChild is M3u8IndexVideoItem) {
                            ioLaunch {
                                firstChild.getThumb(file) {
                                    // 完成了才赋值
                                    withMain {
                                        cacheVideoItem.thumbPath = file.absolutePath
                                    }
                                }


                            }
                        }
                    }
                }
            }
            // 视频大小为0
            if (cacheVideoItem.fileSize == 0L) {
                // A size of 0 is treated as not yet known and starts a fetch.
                RR.i("${cacheVideoItem.webTitle} fileSize ==0")
                //获取文件大小
                if (cacheVideoItem is M3u8IndexVideoItem) {
                    ioLaunch {
                        cacheVideoItem.getFileSize(callBack = {
                            // 文件大小获取完成后更新基本信息
                            val fixDirNext = link.linkBaseDir.resolve(cacheVideoItem.videoType.toName())
                            cacheVideoItem.updateBaseInfo(fixDirNext)
                        })
                    }
                } else if (cacheVideoItem is MasterVideoItem) {
                    val firstChild = cacheVideoItem.childVideoList?.getOrNull(0)
                    if (firstChild != null) {
                        if (firstChild is M3u8IndexVideoItem) {
                            ioLaunch {
                                // For a master item, the child's size is copied onto the master on
                                // the main thread before the base info is saved.
                                firstChild.getFileSize(callBack = {
                                    RR.i("文件大小" + firstChild.fileSize)
                                    withMain {
                                        cacheVideoItem.fileSize = firstChild.fileSize
                                    }
                                    // 文件大小获取完成后更新基本信息
                                    val fixDirNext = link.linkBaseDir.resolve(cacheVideoItem.videoType.toName())
                                    cacheVideoItem.updateBaseInfo(fixDirNext)

                                })
                            }
                        }
                    }
                }
            }

            val imgUrl = link.imgUrl
            // A null link image URL leaves the cached item's existing imgUrl unchanged.
            if (imgUrl!=null){
                cacheVideoItem.imgUrl = imgUrl
            }

            // aHrefTextList
            val aHrefTextList = link.aHrefList
            withMain {
                // addAll appends to the list instead of replacing it, so any anchor texts already
                // on the cached item stay.
                cacheVideoItem.aHrefTextList.addAll(aHrefTextList)
            }

            // Both values come from the caller and override whatever the cached item held.
            cacheVideoItem.nameType = nameType
            cacheVideoItem.aHrefTextIndex = aHrefTextIndex
            // 重新赋值
            link.videoItem.update { cacheVideoItem }
        }
    }

    // 若无法获取，通过网页重新获取videoItem
    suspend fun getVideoItemFromWebView(activityInject: HideWebViewState.WebViewInject, videoItem: VideoItem, link: Link, nameType: VideoItemNameType, aHrefTextIndex: Int): VideoItem? {
        // The coroutine resumes only from onEnd. It yields null unless onSuccess ran first and its
        // task was not cancelled.
        return suspendCoroutine<VideoItem?> { continuation ->
            var foundVideoItem: VideoItem? = null
            // The task is built with no onFoundLinks handler, so only onSuccess and onEnd affect
            // the result.
            val task = HideWebViewTask(
                activity = activityInject,
                videoItem = videoItem,
                url = link.url,
                taskType = TaskType.FIND_NEW,
                videoType = videoItem.videoType,
                onEnd = {
                    continuation.resume(foundVideoItem)
                },
                onFoundLinks = null,
                onSuccess = { task, itemNew ->
                    // 如果是取消状态，就不处理了
                    if (task.taskStatus.value == TaskStatus.CANCELED) return@HideWebViewTask
                    val aHrefTextList = link.aHrefList
                    withMain {
                        itemNew.aHrefTextList.addAll(aHrefTextList)
                    }
                    itemNew.nameType = nameType
                    itemNew.aHrefTextIndex = aHrefTextIndex
                    // 重新赋值
                    link.videoItem.update { itemNew }
                    foundVideoItem = itemNew
                    // 缓存网页URL对应的视频数据类
                    VideoItemCache.addCache(link.url, itemNew)
                    // 存入链接本地
                    ioLaunch { LinkState.saveVideoItemLocal(link, itemNew) }

                },
            )
            // The task is stored on the link before it is queued.
            link.task = task
            // isAddFirst = true puts this lookup ahead of the tasks already waiting in
            // TaskController.
            TaskController.addTask(isAddFirst = true, task = task)
        }


    }
}
