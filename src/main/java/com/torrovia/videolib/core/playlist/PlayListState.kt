/*
 * Keeps the video playlist as Compose snapshot state in three linked views: a flat list kept
 * newest-first, domainMap holding the same items grouped by source domain, and domainMapList
 * holding one site entry per domain with its item count. initPlayList rebuilds these views from
 * the folders in the playlist folder and then starts link checks in the background. addPlaylist
 * updates memory on the main thread, saves the item to disk, and then copies or captures a
 * thumbnail. del removes an item from every view and deletes its folder, so adds and deletes must
 * go through these methods to keep the three views in agreement.
 */
package com.torrovia.videolib.core.playlist

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.IconCache
import com.torrovia.videolib.core.webview.hidewebview.TaskController
import com.torrovia.videolib.ext.splitIntoN
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit

import kotlinx.coroutines.flow.update

import java.io.File

object PlayListState {
    val list = mutableStateListOf<VideoItem>()  // 播放列表中的所有视频

    /**
     * Each sublist holds the same VideoItem instances as list, keyed by getDomain.
     */
    val domainMap = mutableStateMapOf<String, SnapshotStateList<VideoItem>>()  // 按域名分组的视频列表
    /**
     * Each entry's size mirrors its domainMap sublist and is kept current by addToMap, del and
     * getDomainMapList.
     */
    val domainMapList = mutableStateListOf<PlayListWebSite>()   //包含网站图标和视频数量 id 为域名
    /**
     * Null means the top level is shown rather than one site; onRefresh and delPlayListOfDomain
     * reset it.
     */
    var currentDomain by mutableStateOf<PlayListWebSite?>(null)

    var isCheckedMode by mutableStateOf(false)   // 默认是否为多选模式

    var isInit by mutableStateOf(false)

    // 查询未读数量
    var unReadCount: State<Int> = derivedStateOf { list.count { !it.isView } }

    /** True while any playlist link is being refreshed. */
    val isAllRefreshing: Boolean
        get() = list.any { it.videoLinkStatus.refreshStatus.value != VideoLinkStatus.RefreshStatus.NONE }

    /**
     * Items whose fromUrl yields no domain are all grouped under this one key.
     */
    private const val UNKNOWN = "unknown"

    // 恢复列表
    suspend fun initPlayList() {
        // listFiles can return null; then nothing is restored, but isInit is still set to true
        // below.
        val files = DownloadEngine.playListFolder.listFiles()
        val st = System.currentTimeMillis()
        files?.forEach {
            if (!it.isDirectory) return@forEach
            // Folders that cannot be parsed into an item are deleted recursively.
            val videoItem = VideoItem.toVideoItem(it)
            if (videoItem != null) {
                videoItem.checkIsDownloaded()
                // Items are added with isSort false, so sorting happens once after the loop
                // instead of on every add.
                withMain {
                    list.add(videoItem)
                    addToMap(videoItem, false)
                }
            } else {
                it.deleteRecursively()
            }
        }

        withMain {
            if (list.size > 1) {
                // Sorts the flat list and every domain sublist by createTime, newest first.
                list.sortByDescending { it.createTime }
            }
            domainMap.forEach { (_, list) ->
                if (list.size > 1) {
                    list.sortByDescending { it.createTime }
                }
            }

            isInit = true
        }

        val et = System.currentTimeMillis()
        RR.i("播放列表初始化完成，耗时：${et - st}ms")

        // Link checks are launched without waiting, so initialisation finishes before any results
        // arrive.
        ioLaunch { checkLinkInvalid() }
    }

    fun delAll() {
        // Iterates over a copy because del removes entries from list while the loop runs.
        list.toList().forEach {
            del(it)
        } // 会自动移除 domainMap 和 domainMapList
    }

    private fun findDomain(domain: String): PlayListWebSite? {
        return domainMapList.firstOrNull { it.domain == domain }
    }

    /**
     * Returns an exact okUrl.url match inside one domain's sublist, or null if the domain is
     * missing or nothing matches.
     */
    fun findPlayListVideoItem(playlistDomain: String, url: String): VideoItem? {
        val map = domainMap[playlistDomain]
        map?.let {
            RR.i("域名domainMap：${it.size}个")
            return it.firstOrNull { it.okUrl.url == url }
        } ?: kotlin.run {
            RR.i("domainMap.size：${domainMap.size}个")
        }
        return null
    }

    // 加到播放列表中，会同时加到domainMap中。需要验证是否存在
    suspend fun addPlaylist(videoItem: VideoItem, createTime: Long, isSort: Boolean = false) {
        val videoItem1 = videoItem
        withMain {
            // A zero value counts as unknown and falls back to the first child's value: fileSize 0
            // with a first child of 1024 gives 1024, and no children gives 0.
            videoItem1.fileSize =
                videoItem1.fileSize.takeIf { it != 0L } ?: videoItem1.childVideoList?.firstOrNull()?.fileSize ?: 0L
            videoItem1.durationSecond = videoItem1.durationSecond.takeIf { it != 0L } ?: videoItem1.childVideoList?.firstOrNull()?.durationSecond ?: 0L

            // Inserted at the front, so the newest item comes first even without isSort; isSort
            // forces a full re-sort by createTime.
            list.add(0,videoItem1)
            if(isSort) {
                if (list.size > 1) {
                    list.sortByDescending { it.createTime }
                }
            }

            addToMap(videoItem1,isSort)
        }

        // No duplicate check is made here; isAdded provides that test.
        val playListDir = videoItem1.getPlayListDir()
        videoItem1.saveToLocal(playListDir,createTime)

        var thumbPath = videoItem1.thumbPath
        withMain {
            videoItem1.addPlayListStatus = 2
            if (thumbPath.isNullOrEmpty()) {
                // An item with no thumbnail borrows the first child thumbnail that is not empty.
                videoItem1.childVideoList?.find { !it.thumbPath.isNullOrEmpty() }?.let { thumbPath = it.thumbPath }
            }
        }
        // An existing thumbnail is copied into the item's folder as thumb.jpg, and thumbPath is
        // switched only if the copy exists.
        val thumbFile = File(playListDir, "thumb.jpg")
        thumbPath?.let { thumbPathNotNullTemp ->
            // 已有封面图时复制到播放列表目录
            val imageFile = File(thumbPathNotNullTemp)
            try {
                if (imageFile.exists()) {   //文件不存在时会抛异常
                    imageFile.copyTo(thumbFile, overwrite = true)
                    if (thumbFile.exists()) {
                        withMain { videoItem1.thumbPath = thumbFile.absolutePath }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 没有封面图时从视频截取
        if (thumbPath.isNullOrEmpty()) {
            // With no thumbnail anywhere, a frame is captured from the download URL in the
            // background, and thumbPath is set only if the capture succeeds.
            ioLaunch {
                if (VideoThumbKit.thumbVideo(videoItem1.getDownloadVideoItem().okUrl, thumbFile.absolutePath)) {
                    withMain { videoItem1.thumbPath = thumbFile.absolutePath }
                }
            }
        }
    }

    internal fun addToMap(videoItem: VideoItem, isSort: Boolean = false) {
        val domain = getDomain(videoItem)
        // computeIfAbsent creates the sublist the first time a domain appears; new items go to its
        // front.
        var tempDomainList = domainMap.computeIfAbsent(domain) { mutableStateListOf() }
        tempDomainList.add(0, videoItem)
        var d = findDomain(domain)
        // An existing site entry gets its count refreshed; a new domain gets an entry with its
        // icon path or URL, or an empty string.
        if (d != null) {
            d.size = domainMap[domain]?.size ?: 0
        } else {
            val icon = IconCache.getIconPathOrUrl(videoItem.fromUrl) ?: ""
            domainMapList.add(PlayListWebSite(domain, icon))
        }

        // 排序
        if (isSort) {
            domainMap[domain]?.let {
                if (it.size > 1) {
                    it.sortByDescending { it.createTime }
                }
            }
            if (domainMapList.size > 1) {
                // Sites are ordered by item count, largest first.
                domainMapList.sortByDescending { it.size }
            }
        }
    }

    // 切换显示方式后从顶层（不在某个网站里）开始显示
    fun onRefresh() {
        currentDomain = null
    }

    // 按 domainMap 重新计算每个网站的数量，去掉空的网站，数量多的在前
    fun getDomainMapList() {
        // Empty sites are removed first, so counts and ordering are computed only for the sites
        // that remain.
        domainMapList.removeAll { domainMap[it.domain].isNullOrEmpty() }
        domainMapList.forEach { it.size = domainMap[it.domain]?.size ?: 0 }
        domainMapList.sortByDescending { it.size }
    }

    // 检查链接是否有效
    internal suspend fun checkLinkInvalid() {
        var vList: List<VideoItem>? = null
        // The list is copied on the main thread so the IO work below never reads the state list
        // directly.
        withMain { vList = list.toList() }
        vList?.let { tempVideoItems ->
            val listLists = tempVideoItems.splitIntoN(TaskController.maxTaskCount.value)
            listLists?.forEach { subList ->
                ioLaunch {
                    subList.forEach { videoItem -> checkLinkInvalid(videoItem) }
                }
            }
        }
    }

    // 检查链接是否有效
    suspend fun checkLinkInvalid(videoItem: VideoItem) {
        // testLink is used when present; otherwise the download item's okUrl is checked.
        val url = videoItem.testLink ?: videoItem.getDownloadVideoItem().okUrl
        val res = HttpGetSuspend.getHttpResponseInfo(url, true)
        res?.let {
            // Any 2xx response sets OK, other codes set HTTP_CODE_ERR, and a null response sets
            // NET_ERR; every case records the check time.
            if (res.code in 200..299) {
                videoItem.videoLinkStatus.linkStatus.update { VideoLinkStatus.LinkStatus.OK }
            } else {
                videoItem.videoLinkStatus.linkStatus.update { VideoLinkStatus.LinkStatus.HTTP_CODE_ERR }
            }
            videoItem.videoLinkStatus.linkInvalidCheckTime = System.currentTimeMillis()
        } ?: kotlin.run {
            videoItem.videoLinkStatus.linkStatus.update { VideoLinkStatus.LinkStatus.NET_ERR }
            videoItem.videoLinkStatus.linkInvalidCheckTime = System.currentTimeMillis()
        }
    }

    fun getDomain(videoItem: VideoItem): String {
        return UrlKit.getDomainFromUrlWithOutHttp(videoItem.fromUrl) ?: UNKNOWN
    }

    suspend fun isAdded(videoItem: VideoItem): Boolean {
        var vList: List<VideoItem>? = null
        withMain { vList = list.toList() }
        // Compares against a snapshot taken on the main thread, using isEqual.
        return vList?.find { oldVideoItem -> isEqual(videoItem, oldVideoItem) } != null
    }

    fun isEqual(videoItem: VideoItem, oldVideoItem: VideoItem): Boolean {
        if (oldVideoItem == videoItem) return true
        // Apart from equals, items match only with the same fromUrl, the same type, and the same
        // non-zero download duration; a zero duration never matches this way.
        if (oldVideoItem.fromUrl == videoItem.fromUrl && oldVideoItem.videoType == videoItem.videoType &&
            oldVideoItem.getDownloadVideoItem().durationSecond != 0L &&
            oldVideoItem.getDownloadVideoItem().durationSecond == videoItem.getDownloadVideoItem().durationSecond
        ) {
            return when (videoItem.videoType) {
                // For M3u8, both items must also be of the same kind: two items with the same URL
                // and a duration of 120 match only if both are index items or both are master
                // items.
                VideoType.M3u8 -> {
                    (oldVideoItem is M3u8IndexVideoItem && videoItem is M3u8IndexVideoItem) || (videoItem is MasterVideoItem && oldVideoItem is MasterVideoItem)
                }

                else -> true
            }
        }
        return false
    }

    fun findEqual(videoItem: VideoItem): VideoItem? {

        // 先用equals判断是否一样
        val resultVideoItem = list.find { it == videoItem }
        if (resultVideoItem != null) {
            return resultVideoItem
        }

        // 是否一样
        list.forEach { oldVideoItem -> if (isEqual(oldVideoItem, videoItem)) return oldVideoItem }
        return null
    }

    fun delPlayListOfDomain(domain:String) {
        val videoItemList = domainMap[domain]
        // Iterates over a copy because del removes each item from this same sublist.
        videoItemList?.let { it.toList().forEach { del(it) } }
        currentDomain= null
    }

    // 从list和domainMap中删除
    fun del(inputVideoItem: VideoItem, isDelFile: Boolean = true) {
        // Resolving through findEqual lets an equal but different instance remove the stored one.
        val videoItem = findEqual(inputVideoItem)
        if (videoItem == null) {
            RR.i("未找到删除的播放列表videoitem项目")
            return
        }
        list.remove(videoItem)
        val domain = getDomain(videoItem)
        domainMap[domain]?.remove(videoItem)

        videoItem.radarItem.value?.stopAll()

        val downloadItem = findDomain(domain)
        downloadItem?.let { item ->
            item.size = domainMap[domain]?.size ?: 0
            // Once a sublist is empty, its site entry is removed; the empty domainMap key stays,
            // and getDomainMapList ignores it.
            if (domainMap[domain]?.size == 0) {
                domainMapList.remove(item)
            }
        }

        val playListDir = videoItem.getPlayListDir()
        // Passing isDelFile false removes the item from memory but keeps its folder on disk.
        if (playListDir.exists() && isDelFile) {
            playListDir.deleteRecursively()
        }
    }
}
