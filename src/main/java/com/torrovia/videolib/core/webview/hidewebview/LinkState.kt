/*
 * Persists link state for the download engine: an in-memory set of known-good URLs per host,
 * mirrored to one text file per host under the app data directory; a links.json list of Link
 * entries per directory; and saved VideoItem data with a thumbnail. initOkLinks must run before
 * addOkLink or isSimilarityOkLink can see stored entries, because only initOkLinks loads the map
 * from disk. addOkLink holds the mutex while it changes the map and rewrites a host's file.
 * Thumbnails come from the link's image URL first, then fall back to the video item itself.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import java.io.File
import java.net.URISyntaxException
import java.net.URL

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * 保存链接状态(保存到json 和相关文件)
 */
object LinkState {

    //可用链接的主机 set
    val okLinks = mutableMapOf<String, MutableSet<String>>()

    /**
     * Serializes addOkLink, so two calls can't interleave a set update with the rewrite of the
     * same host's file.
     */
    val mutex = Mutex()

    /**
     * Each file in the oklinks directory is named after a host and holds one URL per line. Reading
     * it back rebuilds that host's set and replaces any map entry already present. The directory
     * is created on first run, so later writes into it have a parent.
     */
    fun initOkLinks() {
        val dataDir = DownloadEngine.appContext.dataDir
        val file = dataDir.resolve(OK_LINKS_DIR_NAME)
        if (!file.exists()) {
            file.mkdirs()
        }
        file.listFiles()?.forEach { file ->
            val key = file.name
            val list = file.readLines().toSet()
            okLinks[key] = list.toMutableSet()
        }
    }

    /**
     * A URL is stored only if its host has no identical URL and no URL scoring above zero in
     * compareUrlSimilarity. A new host gets a fresh set. In both cases the whole host set is
     * rewritten to its file. A malformed URL throws in URL(...), which is caught and printed, so
     * nothing is stored for it.
     */
    suspend fun addOkLink(url: String) {
        mutex.withLock {
            try {
                val host = URL(url).host
                if (okLinks.containsKey(host)) {
                    val list = okLinks[host]
                    if (list == null || list.contains(url)) {
                        return@withLock
                    }
                    // One similar stored URL is enough to reject the new one, so a near-duplicate
                    // of an existing entry is never added.
                    list.forEach { link ->
                        val similarity = UrlSimilarKit.compareUrlSimilarity(link, url)
                        if (similarity > 0) {
                            return@withLock
                        }
                    }
                    list.add(url)
                    writeOkLinkToLocal(host, list)
                } else {
                    val list = mutableSetOf<String>()
                    list.add(url)
                    okLinks[host] = list
                    writeOkLinkToLocal(host, list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Overwrites the host's file with the full set joined by newlines, the same format initOkLinks
     * splits with readLines. It relies on the oklinks directory already existing.
     */
    private fun writeOkLinkToLocal(host: String, list: MutableSet<String>) {
        val file = DownloadEngine.appContext.dataDir.resolve(OK_LINKS_DIR_NAME)
        val str = list.joinToString("\n")
        file.resolve(host).writeText(str)
    }

    //查找地址的主机相似度
    @Throws(URISyntaxException::class)
    fun isSimilarityOkLink(url: URL): Boolean {
        // Returns true as soon as any stored URL for the same host scores above zero. It returns
        // false for an unknown host. Unlike addOkLink, it reads okLinks without taking the mutex.
        val host = url.host
        if (okLinks.containsKey(host)) {
            val list = okLinks[host] ?: return false
            list.forEach { u ->
                val similarity = UrlSimilarKit.compareUrlSimilarity(url.toString(), u)
                if (similarity > 0) {
                    return true
                }
            }
        }
        return false
    }

    const val OK_LINKS_DIR_NAME = "oklinks"


    /**
     * Replaces dir/links.json with one object per link holding url, imgUrl and aHrefList.
     * aHrefList is written only when it is non-empty. A write error is printed rather than thrown.
     */
    fun saveLinksLocal(dir: File, links: List<Link>) {
        val file = dir.resolve("links.json")
        val jsonArray = JSONArray()
        links.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("url", it.url)
            jsonObject.put("imgUrl", it.imgUrl)
            val jsonAHrefList = JSONArray()
            it.aHrefList?.forEach { aHref -> jsonAHrefList.put(aHref) }
            if (jsonAHrefList.length() > 0) {
                jsonObject.put("aHrefList", jsonAHrefList)
            }
            jsonArray.put(jsonObject)
        }
        try {
            file.writeText(jsonArray.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when links.json is absent. Malformed JSON, or an entry without url, throws here
     * because nothing catches it.
     */
    fun loadLinksLocal(dir: File): MutableList<Link>? {
        val file = File(dir, "links.json")
        if (!file.exists()) {
            return null
        }
        val jsonString = file.readText()
        val jsonArray = JSONArray(jsonString)
        val linkList = mutableListOf<Link>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val url = jsonObject.getString("url")
            val imgUrl = jsonObject.optString("imgUrl")
            val title = jsonObject.optString("title")
            val jsonAHrefList = jsonObject.optJSONArray("aHrefList")
            val aHrefList = jsonAHrefList?.let {
                val list = mutableListOf<String>()
                for (j in 0 until it.length()) {
                    list.add(it.getString(j))
                }
                list
            }
            val link = Link(url, imgUrl)
            // A stored aHrefList wins. Otherwise a non-empty title becomes the single aHrefList
            // entry. optString yields an empty string for a missing title, so nothing is added in
            // that case.
            if (aHrefList != null) {
                link.aHrefList.addAll(aHrefList)
            } else if (title.isNotEmpty()) {
                link.aHrefList.add(title)
            }
            linkList.add(link)
        }
        return linkList
    }

    fun clearLinksLocal(dir: File) {
        val file = File(dir, "links.json")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Saves the item under linkBaseDir/<video type name>, stamped with the current time, then
     * tries to place thumb.jpg in the same folder.
     */
    suspend fun saveVideoItemLocal(link: Link, videoItem: VideoItem) {
        //创建 VideoType目录
        val linkDir = link.linkBaseDir
        val videoTypeDir = linkDir.resolve(videoItem.videoType.toName())
        FileKit.mkdirsIfNotExist(videoTypeDir)

        val time = System.currentTimeMillis()
        //保存文件到本地 保存信息到本地
        videoItem.saveToLocal(videoTypeDir, time)

        //保存图片到本地 更新信息到本地
        val thumb = videoTypeDir.resolve("thumb.jpg")
        if (link.imgUrl == null) {
            RR.i("链接没有图片")
            saveThumbFrom(videoItem, thumb, videoTypeDir)
        } else {
            // thumbPath is set only when the download succeeds; on failure the fallback builds the
            // thumbnail from the video item.
            val okUrl = OkUrl(link.imgUrl!!)
            val downThumb = HttpGetSuspend.downloadAll(okUrl, thumb.absolutePath)
            if (downThumb) {
                videoItem.thumbPath = thumb.absolutePath
            }else{
                RR.i("下载Http图片失败")
                saveThumbFrom(videoItem, thumb, videoTypeDir)
            }
        }
    }

    private suspend fun saveThumbFrom(
        videoItem: VideoItem,
        thumb: File,
        videoTypeDir: File
    ) {
        // An M3u8 index item builds its own thumbnail, and the callback records the path and
        // rewrites its base info. A master item uses only its first child, and only when that
        // child is an index item: the work is launched on IO, then the master is updated on main.
        // Other types copy an existing thumbPath file. If thumbPath is null, each child's existing
        // thumb file is copied in turn with overwrite enabled, so the last such child wins.
        if (videoItem.videoType == VideoType.M3u8) {
            if (videoItem is M3u8IndexVideoItem) {
                videoItem.getThumb(thumb) {
                    videoItem.thumbPath = thumb.absolutePath
                    videoItem.updateBaseInfo(videoTypeDir)
                }
            } else if (videoItem is MasterVideoItem) {
                withMain {
                    videoItem.childVideoList?.forEachIndexed { index, childVideo ->
                        //只保存第一个图片缩略图
                        if (index == 0 && childVideo is M3u8IndexVideoItem) {
                            ioLaunch {
                                RR.i("链接没有图片:启动获取图片")
                                childVideo.getThumb(thumb) {
                                    RR.i("链接没有图片:获取图片成功")
                                    withMain {
                                        videoItem.thumbPath = thumb.absolutePath
                                        videoItem.updateBaseInfo(videoTypeDir)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            videoItem.thumbPath?.let {
               val file = File(it)
                if (file.exists()) {
                    try {
                        file.copyTo(thumb, true)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            } ?: videoItem.childVideoList?.forEach { childVideo ->
                childVideo.thumbPath?.let {
                    val file = File(it)
                    if (file.exists()) {
                        try {
                            file.copyTo(thumb, true)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }


    //从缓存目录读取链接保存的视频信息
    suspend fun loadVideoItemLocal(link: Link): VideoItem? {
        // Looks under cacheDir/linkFolderName/<md5 of url> and takes the first entry listFiles
        // returns, whose order File does not specify. It rebuilds a VideoItem from that entry and
        // runs checkLinkInvalid on it. It returns the item only if its status is then OK;
        // otherwise it returns null.
        val cacheDir = DownloadEngine.appContext.cacheDir
        val linkDir = cacheDir.resolve(DownloadEngine.linkFolderName).resolve(link.url.md5())
        val childDirs = linkDir.listFiles()
        childDirs?.getOrNull(0)?.let { childDir ->
            VideoItem.toVideoItem(childDir)?.let {
                PlayListState.checkLinkInvalid(it)
                if (it.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.OK) {
                    return it
                }
            }
        }
        return null
    }

}
