/*
 * Starts video playback for network items and for local download records. For network items, both
 * `startPlay` and `startPreViewPlay` build an Intent for ExoPlayerActivity. It carries the
 * resolved URL, title and type, plus, when present, a quality-to-URL JSON map and request headers
 * as JSON. Only the full `startPlay` also records the item's position in a play list. Local
 * records resolve a content URI first and a file path second, and check that the URI is readable.
 * The local preview opens the activity, while the local `startPlay` passes the record to
 * PlayerState. A replaceable callback checks the link in the background on play errors and logs on
 * finish.
 */
package com.torrovia.videolib.player

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.UriKit
import com.torrovia.videolib.kit.ioLaunch
import java.io.Serializable
import org.json.JSONObject

object PlayerEngine {

    /**
     * 开始播放网络视频
     */
    fun startPlay(
        activity: Activity,
        videoItem: VideoItem,
        domain: String?,
    ) {
        val intent = Intent(activity, ExoPlayerActivity::class.java)
        // The URL comes from `getDownloadVideoItem()`, while the headers below come from
        // `videoItem`'s own `okUrl`, so the two may describe different items.
        intent.putExtra("video_url", videoItem.getDownloadVideoItem().okUrl.realUrl)
        intent.putExtra("position_sec", 0L)
        // Deletion is offered only when the item was opened from a domain's list.
        intent.putExtra("can_del", domain != null)
        intent.putExtra("download_id", -1L)
        intent.putExtra("video_type", (videoItem.videoType))
        intent.putExtra("title", (videoItem.fileName.value))

        if (videoItem is MasterVideoItem) {
            val childVideoList = (videoItem as? MasterVideoItem)?.childVideoList
            if (childVideoList != null) {
                val qualityMap = JSONObject()
                childVideoList.forEach {
                    // Only index children with a positive quality are kept. The key is the quality
                    // as text and the value is `okUrl.url`, for example 720 becomes "720". If two
                    // children share a quality, `put` overwrites, so the last one wins.
                    if (it is M3u8IndexVideoItem && it.quality > 0) {
                        qualityMap.put(it.quality.toString(), it.okUrl.url)
                    }
                }
                // When no child qualifies, neither the map nor the selected quality is sent.
                if (qualityMap.length() > 0) {
                    intent.putExtra("m3u8_master_json", qualityMap.toString())
                    intent.putExtra("quality", videoItem.getDownloadVideoItem().quality)
                }
            }
        }
        val headers = videoItem.okUrl.headers
        if (headers != null) {
            val mapJson = JSONObject(headers.toMap()).toString()
            intent.putExtra("header_json", mapJson)
        }

        val videoItemList = if (domain != null) {
            // The cast is nullable, so a domain with no entry in `domainMap` gives null here.
            PlayListState.domainMap[domain] as SnapshotStateList<VideoItem>?
        } else {
            PlayListState.list
        }
        // `indexOf` gives an Int, and -1 when the item is absent, but a null list gives the Long
        // 0. The receiver can therefore get either type, and the Serializable cast selects that
        // `putExtra` overload.
        val realIndex: Number = videoItemList?.indexOf(videoItem) ?: 0L
        intent.putExtra("play_list_index", realIndex as Serializable)
        // The domain extra is read from `currentDomain`, not from the `domain` argument, and is
        // empty when none is set.
        intent.putExtra("play_list_domain", PlayListState.currentDomain?.domain ?: "")
        activity.startActivity(intent)
    }

    /**
     * 预览播放网络视频
     */
    fun startPreViewPlay(
        activity: Activity,
        videoItem: VideoItem,
    ) {
        val intent = Intent(activity, ExoPlayerActivity::class.java)
        intent.putExtra("video_url", videoItem.getDownloadVideoItem().okUrl.realUrl)
        intent.putExtra("position_sec", 0L)
        intent.putExtra("download_id", -1L)
        intent.putExtra("can_del", false)
        intent.putExtra("video_type", (videoItem.videoType))
        intent.putExtra("title", (videoItem.fileName.value))

        if (videoItem is MasterVideoItem) {
            val childVideoList = (videoItem as? MasterVideoItem)?.childVideoList
            if (childVideoList != null) {
                val qualityMap = JSONObject()
                childVideoList.forEach {
                    if (it is M3u8IndexVideoItem && it.quality > 0) {
                        qualityMap.put(it.quality.toString(), it.okUrl.url)
                    }
                }
                if (qualityMap.length() > 0) {
                    intent.putExtra("m3u8_master_json", qualityMap.toString())
                    intent.putExtra("quality", videoItem.getDownloadVideoItem().quality)
                }
            }
        }
        val headers = videoItem.okUrl.headers
        if (headers != null) {
            val mapJson = JSONObject(headers.toMap()).toString()
            intent.putExtra("header_json", mapJson)
        }

        activity.startActivity(intent)
    }

    /**
     * 开始播放本地文件
     */
    fun startPreViewPlay(
        activity: Activity,
        videoState: VideoState,
    ) {
        // A location URI takes priority over the file path. If both are missing, the string is
        // empty and this method silently does nothing.
        val urlOrPath = videoState.locationUri?.toString() ?: videoState.playFile?.absolutePath ?: ""
        if (urlOrPath.isNotEmpty()) {
            // Only URIs are checked for readability; a plain file path goes through unchecked.
            if (videoState.locationUri != null && !UriKit.canReadUri(videoState.locationUri!!)) {
                SysKit.toast(LangState.getString(R.string.file_is_missing))
                return
            }
            val intent = Intent(activity, ExoPlayerActivity::class.java)
            intent.putExtra("video_url", urlOrPath)
            intent.putExtra("can_del", false)
            // Local playback passes the record's id, whereas network playback always passes -1.
            intent.putExtra("download_id", videoState.id)
            intent.putExtra("title", videoState.nameState)
            activity.startActivity(intent)
        }
    }

    /**
     * 开始播放本地文件
     */
    fun startPlay(
        activity: Activity,
        videoState: VideoState,
    ): Boolean {
        val urlOrPath = videoState.locationUri?.toString() ?: videoState.playFile?.absolutePath ?: ""
        if (urlOrPath.isNotEmpty()) {
            if (videoState.locationUri != null && !UriKit.canReadUri(videoState.locationUri!!)) {
                SysKit.toast(LangState.getString(R.string.file_is_missing))
                return false
            }
            // No activity is started here; playback is handed to PlayerState, and this is the only
            // path that returns true.
            PlayerState.playVideoState(videoState)
            return true
        } else {
            // An empty location is reported to the user and logged together with the record id and
            // file.
            SysKit.toast(LangState.getString(R.string.file_is_missing))
            RR.e("urlOrPath 是空的:${videoState.id},${videoState.playFile}")
        }
        return false
    }

    /**
     * Both are Compose state holders, so any composable that reads them recomposes when they are
     * assigned.
     */
    var lastViewVideoItem by mutableStateOf<VideoItem?>(null)
    var lastViewVideoBase by mutableStateOf<VideoState?>(null)

    /**
     * Declared as `var` so other code can swap the handler. The default runs `checkLinkInvalid`
     * inside `ioLaunch` rather than on the calling thread.
     */
    var playerCallBack: PlayerCallBack = object : PlayerCallBack {
        override fun onPlayErr(videoItem: VideoItem) {
            ioLaunch {
                PlayListState.checkLinkInvalid(videoItem)
            }
        }

        override fun onFinish(downloadId: Long) {
            RR.i("播放关闭")
        }
    }

    /**
     * `onPlayErr` receives the network item that failed, and `onFinish` receives the download id
     * that was sent in the Intent.
     */
    interface PlayerCallBack {
        fun onPlayErr(videoItem: VideoItem)
        fun onFinish(downloadId: Long)
    }

}
