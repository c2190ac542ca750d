/*
 * Refreshes video links by queuing hidden-WebView tasks of type UPDATE and writing each freshly
 * resolved VideoItem back into the app's state. The three public entry points build a
 * HideWebViewTask only when the activity implements HideWebViewState.WebViewInject, then hand it
 * to TaskController. Each passes its own success lambda, which decides what happens with the
 * result. Playlist and link refreshes copy the new URL and child track lists into the existing
 * item, save the new item, then move the thumbnail and play position out of the old directory
 * before deleting it. Download refreshes rebuild the download entry and restart it, and updateAll
 * chooses which playlist items to queue from their refresh and link status.
 */
package com.torrovia.videolib.action

import android.app.Activity
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewTask
import com.torrovia.videolib.core.webview.hidewebview.TaskController
import com.torrovia.videolib.core.webview.hidewebview.TaskType
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.user_action.downloading.DownloadingAction
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withIo
import com.torrovia.videolib.kit.withMain
import java.io.File

object UpdateVideoItem {

    //更新视频链接
    private val onPlayListUpdateSuccess: suspend (HideWebViewTask, VideoItem) -> Unit = { task, item ->
        task.videoItem?.let { playListVideoItem ->
            val oldUrlStr = playListVideoItem.okUrl.url
            // Captured before okUrl is replaced, so the directory in use before the refresh is the
            // one later copied from and deleted.
            val oldDir = playListVideoItem.getPlayListDir()
            playListVideoItem.okUrl = item.okUrl
            RR.i("旧地址:$oldUrlStr")
            RR.i("新地址:${item.okUrl.url}")
            withMain {
                // A new item whose download size is 0 inherits size, play position and viewed flag
                // from the existing item, so the refresh does not reset them; createTime is
                // carried over in every case.
                if (item.getDownloadVideoItem().fileSize == 0L) {
                    item.getDownloadVideoItem().fileSize = playListVideoItem.fileSize
                    item.fileSize = playListVideoItem.fileSize
                    item.playPos = playListVideoItem.playPos
                    item.isView = playListVideoItem.isView
                }
                item.createTime = playListVideoItem.createTime
                // Persists the new item under its own playlist directory, stamped with the
                // original creation time.
                withIo { item.saveToLocal(item.getPlayListDir(), playListVideoItem.createTime) }

                // Child lists are replaced only when the new item has them; a null list keeps the
                // existing one.
                item.childVideoList?.let {
                    playListVideoItem.childVideoList = it
                }
                item.childAudioList?.let {
                    playListVideoItem.childAudioList = it
                }
                item.childSubtitleList?.let {
                    playListVideoItem.childSubtitleList = it
                }
                playListVideoItem.videoLinkStatus.setOk()
            }

            // Files move only when the URL actually changed. Copies use overwrite=true, so
            // leftovers in the target directory are replaced. The thumbnail path is updated only
            // if an old thumbnail existed.
            if (oldUrlStr != playListVideoItem.okUrl.url) {
                val oldThumbFile = oldDir.resolve("thumb.jpg")
                val newThumbFile = item.getPlayListDir().resolve("thumb.jpg")
                if (oldThumbFile.exists()) {
                    oldThumbFile.copyTo(newThumbFile, true)
                    withMain {
                        playListVideoItem.thumbPath = newThumbFile.absolutePath
                    }
                }
                val oldPlayPosFile = oldDir.resolve("play_pos.txt")
                if (oldPlayPosFile.exists()) {
                    oldPlayPosFile.copyTo(item.getPlayListDir().resolve("play_pos.txt"), true)
                }
                //删除旧的文件夹
                oldDir.deleteRecursively()
                RR.i("删除旧的播放列表文件夹")
            }
        }
    }
    /**
     * Same flow as the playlist lambda, except the old directory is the existing item's link cache
     * directory rather than its playlist directory.
     */
    private val onLinkUpdateSuccess: suspend (HideWebViewTask, VideoItem) -> Unit = { task, item ->
        task.videoItem?.let {
            updateVideoItem(task, it.getLinkCacheDir(), item)
        }
    }
    /**
     * Does nothing unless the task carries both a videoItem and a downloadItem;
     * updateForDownloading sets the latter.
     */
    private val onDownloadUpdateSuccess: suspend (HideWebViewTask, VideoItem) -> Unit = { task, item ->
        task.videoItem?.let { oldItem ->
            task.downloadItem?.let { downloadItem ->
                replaceDownloadingVideoItem(downloadItem, item)
            }
        }
    }



    //检测更新视频链接
    private suspend fun updateVideoItem(updateTask: HideWebViewTask,oldDir: File, item: VideoItem) {
        // Same steps as onPlayListUpdateSuccess, but the directory to clean up comes from the
        // caller.
        updateTask.videoItem?.let { playListVideoItem ->
                val oldUrlStr = playListVideoItem.okUrl.url
                playListVideoItem.okUrl = item.okUrl
                RR.i("旧地址:$oldUrlStr")
                RR.i("新地址:${item.okUrl.url}")
                withMain {
                    if (item.getDownloadVideoItem().fileSize == 0L) {
                        item.getDownloadVideoItem().fileSize = playListVideoItem.fileSize
                        item.fileSize = playListVideoItem.fileSize
                        item.playPos = playListVideoItem.playPos
                        item.isView = playListVideoItem.isView
                    }
                    item.createTime = playListVideoItem.createTime
                    withIo { item.saveToLocal(item.getPlayListDir(), playListVideoItem.createTime) }

                    item.childVideoList?.let {
                        playListVideoItem.childVideoList = it
                    }
                    item.childAudioList?.let {
                        playListVideoItem.childAudioList = it
                    }
                    item.childSubtitleList?.let {
                        playListVideoItem.childSubtitleList = it
                    }
                    playListVideoItem.videoLinkStatus.setOk()
                }
                // With an unchanged URL, nothing is copied and oldDir is kept.
                if (oldUrlStr != playListVideoItem.okUrl.url) {
                    val oldThumbFile = oldDir.resolve("thumb.jpg")
                    val newThumbFile = item.getPlayListDir().resolve("thumb.jpg")
                    if (oldThumbFile.exists()) {
                        oldThumbFile.copyTo(newThumbFile, true)
                        withMain {
                            playListVideoItem.thumbPath = newThumbFile.absolutePath
                        }
                    }
                    val oldPlayPosFile = oldDir.resolve("play_pos.txt")
                    if (oldPlayPosFile.exists()) {
                        oldPlayPosFile.copyTo(item.getPlayListDir().resolve("play_pos.txt"), true)
                    }
                    //删除旧的文件夹
                    oldDir.deleteRecursively()
                    RR.i("删除旧的播放列表文件夹")
                }
        }
    }

    //下载任务更新视频链接
    //销毁之前的下载项目，创建了新的videoItem.以及新的downloadItem

    suspend fun replaceDownloadingVideoItem(downloadItem: DownloadItem, itemNew: VideoItem) {
        // Only a download whose item is a VideoItem is replaced; any other item type leaves the
        // download untouched.
        val reVideoItem = downloadItem.item
        if (reVideoItem is VideoItem) {
            withMain {
                // Copying the selected track indices keeps the same video, audio and subtitle
                // choice for the restarted download.
                itemNew.videoIndex = reVideoItem.videoIndex
                itemNew.audioIndex = reVideoItem.audioIndex
                itemNew.subtitleIndex = reVideoItem.subtitleIndex
                // With no downloading task the block returns null early, so the old download stays
                // registered.
                val downloadingItem = reVideoItem.downloadingTask ?: return@withMain null

                // The new item is saved into a folder named by the download id, with the current
                // time as its creation time.
                val newPlayListDir =
                    DownloadEngine.downloadFolder.resolve(downloadingItem.downloadId.toString())
                val createTime = System.currentTimeMillis()
                itemNew.saveToLocal(newPlayListDir, createTime)
                // Rebuilds the download entry with the old id, name, folder state and location; a
                // null result aborts before the old entry is removed.
                val newDowningItem = DownloadController.toDownloadItem(
                    downloadingItem.downloadId,
                    downloadingItem.showName,
                    downloadingItem.folderState,
                    downloadingItem.downloadLocation
                ) ?: return@withMain null

                itemNew.getDownloadVideoItem().downloadingTask =
                    newDowningItem.downloadingTask
                // The old entry is removed before the replacement is added, flagged as a retry and
                // started.
                DownloadingData.removeDownloadItem(downloadItem)
                newDowningItem.isRetry = true
                DownloadingData.addDownloadItem(newDowningItem)
                DownloadingAction.onStart(newDowningItem)
                // Gives the normal path a value, matching the null returned by the early exits.
                Unit
            }
        }

    }


    /**
     * An activity that is not a WebViewInject gets no task, and callBack is never invoked.
     */
    fun updateForPlayList(activity: Activity, videoItem: VideoItem, callBack: (()->Unit)? = null) {
        if (activity is HideWebViewState.WebViewInject) {
            val task = HideWebViewTask(
                activity,
                videoItem,
                videoItem.fromUrl,
                TaskType.UPDATE,
                videoItem.videoType,
                {
                    // The optional callBack is wrapped in this lambda argument of the task.
                    callBack?.invoke()
                },
                null,
                onPlayListUpdateSuccess
            )
            TaskController.addTask(task)
        }
    }

    fun updateLink(activity: Activity, videoItem: VideoItem, isFirst: Boolean = false,callBack: (()->Unit)? = null) {
        if (activity is HideWebViewState.WebViewInject) {
            val task = HideWebViewTask(
                activity,
                videoItem,
                videoItem.fromUrl,
                TaskType.UPDATE,
                videoItem.videoType,
                {
                    callBack?.invoke()
                },
                null,
                onLinkUpdateSuccess
            )
            // isFirst is forwarded to TaskController.addTask alongside the task.
            TaskController.addTask(task,isFirst)
        }
    }

    fun updateForDownloading(activity: Activity, videoItem: VideoItem, downloadItem: DownloadItem) {
        if (activity is HideWebViewState.WebViewInject) {
            val task = HideWebViewTask(
                activity,
                videoItem,
                videoItem.fromUrl,
                TaskType.UPDATE,
                videoItem.videoType,
                {},
                null,
                onDownloadUpdateSuccess
            )
            // Set before the task is queued so onDownloadUpdateSuccess can read it.
            task.downloadItem = downloadItem
            TaskController.addTask(task)
        }
    }

    fun updateAll(
        activity: Activity,
        domain: String?
    ) {
        // A null domain selects the whole playlist. A known domain gets a copy of its list, and an
        // unknown one yields an empty list.
        val list = if (domain == null) {
            PlayListState.list
        } else {
            PlayListState.domainMap[domain]?.toList() ?: emptyList<VideoItem>()
        }
        list.forEach {
            // Items with a refresh already in progress are skipped. Items whose link is not OK are
            // queued at once.
            if (it.videoLinkStatus.refreshStatus.value == VideoLinkStatus.RefreshStatus.NONE) {
                if (it.videoLinkStatus.linkStatus.value != VideoLinkStatus.LinkStatus.OK) {
                    updateForPlayList(activity, it)
                } else {
                    // OK links are rechecked only after 600000 ms. For example, a check 11 minutes
                    // ago gives 660000 > 600000, so it is rechecked.
                    if ((System.currentTimeMillis() - it.videoLinkStatus.linkInvalidCheckTime) > 10 * 60 * 1000) {
                        RR.i("链接检查超过10分钟，重新检查")
                        // The check runs in a background coroutine; if the link is still not OK
                        // afterwards, the item is queued from the main thread.
                        ioLaunch {
                            PlayListState.checkLinkInvalid(it)
                            if (it.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.OK) {
                                RR.i("链接正常")
                            } else {
                                RR.i("链接失效，加入刷新队列")
                                withMain {
                                    updateForPlayList(activity, it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
