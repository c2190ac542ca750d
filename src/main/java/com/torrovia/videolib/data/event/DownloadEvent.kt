/*
 * Handles new download requests and finished downloads by writing to the repository, registering
 * tasks and post-processing files. A new request first saves a record through VideoRepository on
 * an IO coroutine, then passes the returned options to DownloadController. When a video finishes,
 * the code makes sure a thumbnail exists, may convert or rename the file to mp4, reads media info
 * and moves the file to its destination. It then saves a JSON record, marks the task Complete and
 * shows either a completion card or a toast. Audio completion may extract an mp3 from m3u8 and
 * export it, and deletion removes the per-download folder, the stored record and the in-memory
 * task entries.
 */
package com.torrovia.videolib.data.event

import android.app.Activity
import android.net.Uri
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.VideoBase
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.AudioPick
import com.torrovia.videolib.media_kit.VideoConverter
import com.torrovia.videolib.media_kit.VideoThumbKit
import com.torrovia.videolib.media_kit.audio_export.AudioExportAll
import com.torrovia.videolib.media_kit.media_info.VideoInfoKit
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.state.MainState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 核心任务处理
 */
object DownloadEvent {

    /**
     * 一键下载
     * 沿用上次使用的下载文件夹、位置和Uri
     */
    fun onOneKeyDownloadVideoClick(videoItem: VideoItem, activity: Activity?) {
        // Reuses the folder, location and Uri last saved in OptionsGet, and takes the item's
        // current file name as the download name.
        onNewDownloadRequest(
            videoItem,
            videoItem.fileName.value,
            OptionsGet.getLastDownloadFolderVideo(),
            OptionsGet.lastUseLocationVideo,
            OptionsGet.lastUseUriVideo,
            activity
        )
        // The toast appears at once, before the IO coroutine started above has written the record,
        // so it confirms the request and not a saved task.
        SysKit.toast(LangState.getString(R.string.added_to_download))
    }

    /**
     * 开始新下载
     * @param folder 下载文件夹
     * @param location 下载位置
     * @param activity 可传入null
     */
    fun onNewDownloadRequest(
        videoItem: VideoItem,
        name: String,
        folder: FolderState,
        location: DownloadLocation,
        uri: Uri?,
        activity: Activity?
    ) {
        // The repository record must be written first because the controller needs the options it
        // returns; both steps run off the calling thread.
        ioLaunch {
            val options = VideoRepository.addNewDownload(videoItem, name, folder, location, uri)
            DownloadController.addNewTask(videoItem, options, activity = activity)
        }
    }

    /**
     * 多标签页时，不用处理Activity
     */
    fun onNewDownloadRequestForMulti(
        videoItem: VideoItem,
        name: String,
        folder: FolderState,
        location: DownloadLocation,
        uri: Uri?,
    ) {
        ioLaunch {
            val options = VideoRepository.addNewDownload(videoItem, name, folder, location, uri)
            // Passes true as the third argument, where the single-tab path passes an Activity by
            // name instead.
            DownloadController.addNewTask(videoItem, options, true)
        }
    }


    /**
     * 保存状态到硬盘
     */
    suspend fun onSaveStatus(downloadID: Long, dlStatus: DlStatus) {
        // Only the enum's integer value is stored.
        VideoRepository.saveStatus(downloadID, dlStatus.intValue)
    }


    /**
     * 下载完成处理事件
     */
    suspend fun onDownloadCompleted(videoItem: VideoItem) {
        // With no task attached, completion handling is skipped entirely.
        val downloadingTask = videoItem.downloadingTask
        if (downloadingTask != null) {
            // Each download has its own folder named by its id, so id 42 gives
            // downloadFolder/42/thumb.jpg.
            val thumbImg = DownloadEngine.downloadFolder
                .resolve(downloadingTask.downloadId.toString())
                .resolve("thumb.jpg")

            var playFile = VideoBase.getPlayFile(videoItem.videoType, downloadingTask.downloadId)
            // A missing play file is only logged; later steps check for null, so the record is
            // still saved with file_size 0.
            if (playFile == null) {
                RR.e("下载完成，但视频文件不存在!!")
            }

            if (!thumbImg.exists()) {
                RR.i("缩略图不存在，现在本地生成")
                // A thumbnail is made from the play file only when none was written during the
                // download.
                if (playFile != null) {
                    VideoThumbKit.thumbVideo(playFile.absolutePath, thumbImg.absolutePath)
                }
            }

            if (OptionsGet.isAutoConvertToMp4(videoItem.videoType)) {
                RR.i("自动转换视频格式")
                if (playFile != null) {
                    val dstFile = DownloadEngine.downloadFolder
                        .resolve(downloadingTask.downloadId.toString())
                        .resolve("${downloadingTask.downloadId}.mp4")
                    // A file already ending in mp4 is not re-encoded. It is renamed to <id>.mp4 in
                    // the same folder when its path differs, and renameTo's result becomes the
                    // success flag.
                    val ok = if (playFile.name.endsWith("mp4")) {
                        RR.i("文件已存在，无需转换")
                        if (dstFile.absolutePath != playFile.absolutePath) {
                            playFile.renameTo(dstFile)
                        } else {
                            true
                        }
                    } else {
                        // Duration goes in as milliseconds (seconds times 1000). Each progress
                        // value is written to the task's percent through a new MainScope
                        // coroutine.
                        VideoConverter.convertToMp4(playFile, dstFile, videoItem.durationSecond * 1000) {
                            MainScope().launch {
                                downloadingTask.stopFlag.percent = it
                            }
                        }
                    }
                    // The old files are cleared while the task still carries its previous type.
                    // Only then are the task and the item switched to Mp4, and later steps use
                    // dstFile.
                    if (ok) {
                        RR.i("转换成功")
                        //转换成功，将老文件删除
                        VideoBase.clearVideoFile(downloadingTask.videoType, downloadingTask.downloadId)
                        downloadingTask.videoType = VideoType.Mp4
                        videoItem.videoType = VideoType.Mp4
                        playFile = dstFile
                    } else {
                        // A failed conversion removes any partial output and keeps the original
                        // file as the play file.
                        if (dstFile.exists()) {
                            dstFile.delete()
                        }
                    }
                }
            }

            // Media info is read only from a file that exists; a null result is logged and leaves
            // videoInfo null.
            var videoInfo: JSONObject? = null
            if (playFile != null) {
                if (playFile.exists()) {
                    val tryObject = VideoInfoKit.getVideoInfoJson(playFile.absolutePath)
                    if (tryObject != null) {
                        videoInfo = tryObject
                    } else {
                        RR.e("下载完成，但获取视频信息失败!!")
                    }
                }
            }

            // Falls back to an empty object so the size and status fields below are always saved.
            if (videoInfo == null) {
                videoInfo = JSONObject()
            }

            var fileSize: Long = 0
            var locationUri: Uri? = null
            RR.i("当前状态:${downloadingTask.stopFlag.dlStatus}")
            if (playFile != null) {
                // A non-null result is the size and Uri of the moved file. Otherwise the size is
                // computed from the in-app files and no location_uri is stored.
                val data = downloadingTask.tryMoveDestLocation(playFile)
                if (data != null) {
                    fileSize = data.first
                    locationUri = data.second
                } else {
                    fileSize = VideoItem.calFileSize(downloadingTask.downloadId, downloadingTask.videoType)
                }
            }

            videoInfo?.put("file_size", fileSize)
            if (locationUri != null) {
                videoInfo?.put("location_uri", locationUri.toString())
            }
            // Writes status 1 and the type name, which may already be the updated Mp4.
            videoInfo?.put("status", 1)
            videoInfo?.put("video_type", videoItem.videoType.toName())

            if (videoInfo != null) {
                // The merged info is saved before the repository marks the video complete.
                VideoRepository.saveVideoInfoOnCompleted(downloadingTask.downloadId, videoInfo)
                VideoRepository.onCompleteVideo(downloadingTask.downloadId)
            }

            // The in-memory status becomes Complete only after the record is saved.
            downloadingTask.setStatus(DlStatus.Complete)

            // 页面暂停、雷达或播放器打开、下载面板显示时，只弹出提示
            var isSilence = false
            // Retries compareAndSet until the item's downloadedId holds this download's id. Only
            // the successful pass reads the UI state that decides silence.
            do {
                val old = videoItem.downloadedId.value
                if (videoItem.downloadedId.compareAndSet(old, downloadingTask.downloadId)) {
                    isSilence = MainState.activityPaused
                        || RadarState.isShow
                        || PlayerState.isOpenPlayer()
                        || MainState.isShowDownloadPlane.value
                    break
                }
            } while (true)

            // Sound and vibration run whether or not the completion is silent.
            onDownloadCompletedDingAndVibrate()
            if (!isSilence) {
                // When not silent, the stored state is published to lastCompletedVideoState for
                // observers. When silent, only a toast with the file name is shown.
                val tmp = VideoRepository.getVideoState(downloadingTask.downloadId)
                if (tmp != null) {
                    DownloadController.lastCompletedVideoState.value = tmp
                }
            } else {
                withMain {
                    val text = LangState.getString(R.string.download_complete_s, videoItem.fileName.value)
                    SysKit.toast(text)
                }
            }
        }
    }


    suspend fun onDownloadCompletedDingAndVibrate() {
        withMain {
            // Ring tone is on by default and vibration is off; both run on the main thread, and
            // the vibration length argument is 400.
            if (OptionsPref.getBoolean("download_completed_is_ring_tone", true)) {
                SysKit.playDingWithSoundPool()
            }
            if (OptionsPref.getBoolean("download_completed_is_vibrate", false)) {
                SysKit.vibrate(DownloadEngine.appContext, 400)
            }
        }
    }

    /**
     * 音频下载完成处理事件
     */
    suspend fun onDownloadCompleted(audioItem: AudioItem) {
        val downloadingTask = audioItem.downloadingTask
        if (downloadingTask != null) {
            // The audio record is marked complete before any extraction or export.
            VideoRepository.onCompleteAudio(downloadingTask.downloadId)
            // In-app audio skips extraction and export and goes straight to the completion signal.
            if (downloadingTask.downloadLocation != DownloadLocation.InApp) {
                val status = VideoRepository.getAudioState(downloadingTask.downloadId)
                if (status != null) {
                    // The mp3 target is <id>.mp3 inside the audio's own directory.
                    val dstFile = status.getThisDir().resolve("${downloadingTask.downloadId}.mp3")
                    var ok = true
                    // Only m3u8 audio is extracted. Other types keep ok true and go straight to
                    // export.
                    if (status.audioType == AudioType.AudioM3u8) {
                        withMain {
                            downloadingTask.stopFlag.dlStatus = DlStatus.Converting
                            downloadingTask.stopFlag.percent = 0f
                        }

                        // The duration is widened to a Long in milliseconds; progress updates go
                        // to percent on the main thread.
                        ok = AudioPick.pickAudio(status.getAudioFile(), dstFile, audioItem.duration * 1000L, false) {
                            MainScope().launch {
                                downloadingTask.stopFlag.percent = it
                            }
                        }
                    }
                    if (ok) {
                        if (dstFile.exists()) {
                            // The size is refreshed from the mp3 only when that file exists.
                            status.fileSize = dstFile.length()
                        }
                        val exportDirUri: Uri?
                        if (downloadingTask.downloadLocation != DownloadLocation.PhotoAlbum) {
                            exportDirUri = if (downloadingTask.outDirUri != null) {
                                AudioExportAll.audioExportAll(status, downloadingTask.outDirUri) { done, total ->
                                    MainScope().launch {
                                        // Progress is the done/total fraction, so 3 of 12 gives
                                        // 0.25.
                                        downloadingTask.stopFlag.percent = done * 1.0f / total
                                    }
                                }
                            } else {
                                null
                            }
                        } else {
                            withMain {
                                // The album path shows an Exporting phase with percent reset
                                // before exporting to a null directory.
                                downloadingTask.stopFlag.dlStatus = DlStatus.Exporting
                                downloadingTask.stopFlag.percent = 0f
                            }

                            exportDirUri = AudioExportAll.audioExportAll(status, null) { done, total ->
                                MainScope().launch {
                                    downloadingTask.stopFlag.percent = done * 1.0f / total
                                }
                            }

                        }

                        // Cleanup happens only after a successful export. It deletes the local
                        // export file and any tsFile segment folder, then saves the new location
                        // and size.
                        if (exportDirUri != null) {
                            status.getExportFile().delete()

                            if (status.audioType == AudioType.AudioM3u8) {
                                val tsFolder = status.getThisDir().resolve("tsFile")
                                if (tsFolder.exists()) {
                                    tsFolder.deleteRecursively()
                                }
                            }

                            status.locationUri = exportDirUri
                            VideoRepository.saveLocationUriAndFileSize(status)
                        }
                    }
                }
            }

            // Audio always ends with a toast titled by htmlTitle or, if that is null, the URL;
            // unlike video, no completion card is shown.
            onDownloadCompletedDingAndVibrate()
            downloadingTask.setStatus(DlStatus.Complete)
            withMain {
                val title = audioItem.htmlTitle ?: audioItem.okUrl.url
                val text = LangState.getString(R.string.download_complete_s, title)
                SysKit.toast(text)
            }
        }
    }

    /**
     * 将Download数据以及磁盘文件全部删除
     */
    suspend fun onDelVideo(videoItem: VideoItem) {
        val oldTask = videoItem.downloadingTask
        val downloadingTask = videoItem.downloadingTask
        if (downloadingTask != null) {
            // The disk folder and the stored record are removed first, then the task is dropped
            // from DownloadingData.
            delDirData(downloadingTask.downloadId)
            VideoRepository.delDownloading(downloadingTask.downloadId)
        }

        if (oldTask != null) {
            DownloadingData.removeAll(oldTask)
        }
    }

    /**
     * 将Download数据以及磁盘文件全部删除
     */
    suspend fun onDelAudio(audioItem: AudioItem) {
        val oldTask = audioItem.downloadingTask
        val downloadingTask = audioItem.downloadingTask
        if (downloadingTask != null) {
            // The audio path removes the folder, record and in-memory entries in the same order as
            // the video path.
            delDirData(downloadingTask.downloadId)
            VideoRepository.delDownloading(downloadingTask.downloadId)
        }

        if (oldTask != null) {
            DownloadingData.removeAll(oldTask)
        }
    }

    /**
     * 删除内部存储文件
     */
    private fun delDirData(downloadId: Long) {
        val dir = DownloadEngine.downloadFolder.resolve(downloadId.toString())
        // Deletes the folder and everything in it; the Boolean result is ignored, so a missing
        // folder is not an error.
        dir.deleteRecursively()
    }
}
