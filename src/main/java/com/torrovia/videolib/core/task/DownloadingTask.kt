/*
 * Represents one download and its state, which the UI can observe through Compose state. It saves
 * that state as JSON in the download's own directory and can rebuild a task from that file. It
 * moves the status through waiting, stopping, stopped and deleting, and sends save and delete
 * events. When the download finishes, it exports the file to an external folder or the photo
 * album, converting M3u8 streams and non-mp4 Mpd files to mp4 first. Status writes to stopFlag go
 * through the main thread, and saving is serialized by a mutex.
 */
package com.torrovia.videolib.core.task

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.entity.ThumbBox
import com.torrovia.videolib.entity.VideoBase
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoConverter
import com.torrovia.videolib.media_kit.video_export.ExportFileType
import com.torrovia.videolib.media_kit.video_export.VideoExportAlbumKit
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class DownloadingTask internal constructor(downloadOptions: DownloadOptions) {

    companion object{

        private const val FILE_NAME="downloading_task.txt"
        /**
         * 从 ID恢复
         */
        fun toDownloadingTask(downloadId: Long): DownloadingTask?{
            // Any failure returns null instead of throwing: a missing key, malformed JSON, an
            // unknown enum value, or an exception from the folder lookup.
            try {
                val file= VideoItem.getDownloadDir(downloadId.toString()).resolve(FILE_NAME)
                // A download directory without the state file counts as not restorable. This
                // returns null without logging.
                if (!file.exists()){
                    return null
                }
                val content = file.readText()
                val jsonObject= JSONObject(content)
                val folderState= FolderRepository.getFolderState(jsonObject.getLong("folder_id"))
                val location= DownloadLocation.fromIntValue(
                    jsonObject.getInt("location"))
                // optString gives an empty string when the key is absent, and saveToLocal writes
                // an empty string for a null Uri, so both cases end up as a null outDirUri.
                val outDirUriString= jsonObject.optString("out_dir_uri")
                val outDirUri= if (outDirUriString.isEmpty()) null else Uri.parse(outDirUriString)
                var videoType= VideoType.fromName(jsonObject.getString("video_type"))
                // An unrecognized stored type name falls back to Mp4 rather than failing the whole
                // restore.
                if (videoType==null) videoType= VideoType.Mp4
                val duration= jsonObject.getLong("duration")
                val showName= jsonObject.getString("show_name")
                val downloadOptions= DownloadOptions(downloadId, folderState, location,showName,videoType,outDirUri, duration)
                val downloadingTask= DownloadingTask(downloadOptions)
                // These values are assigned straight to stopFlag, not through setStatus, so
                // restoring sends no DownloadEvent. Retry settings and progress are not stored, so
                // a restored task starts with the defaults and zero progress.
                downloadingTask.stopFlag.dlStatus= DlStatus.fromIntValue(jsonObject.getInt("status"))
                downloadingTask.stopFlag.stopReason= StopReason.fromIntValue(jsonObject.getInt("stop_reason"))
                downloadingTask.stopFlag.errReason= ErrReason.fromIntValue(jsonObject.getInt("err_reason"))
                downloadingTask.downloadPriority= DownloadPriority.fromIntValue(jsonObject.getInt("download_priority"))
                val thumbString= jsonObject.getString("thumb")
                downloadingTask.thumbBox= ThumbBox(thumbString)
                return downloadingTask
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

    /**
     * 下载ID
     */
    val downloadId: Long

    /**
     * 所属的文件夹状态
     */
    var folderState: FolderState by mutableStateOf(downloadOptions.folderState)

    /**
     * 下载位置
     */
    val downloadLocation: DownloadLocation

    /**
     * 外部目录的Uri
     */
    val outDirUri: Uri?

    /**
     * 视频类型
     */
    var videoType: VideoType

    /**
     * 时长
     */
    private val duration: Long

    /**
     * 下载名称
     */
    var showName: String by mutableStateOf(downloadOptions.name)


    /**
     * 下载进度
     */
    var downloadProgress: DownloadProgress by mutableStateOf(DownloadProgress(0L, 0L, 0L, 0f, MediaType.VIDEO))

    /**
     * 停止标志
     */
    var stopFlag = StopFlag()

    /**
     * 重试延迟 5000毫秒
     */
    var retryDelay: Long = 5000

    /**
     * 最大重试次数, 10次
     */
    var maxRetryCount: Int = 10

    /**
     * 重试次数
     */
    var retryCount = 0

    /**
     * 下载优先级
     */
    var downloadPriority: DownloadPriority by mutableStateOf(DownloadPriority.Normal)

    /**
     * 缩略图
     */
    var thumbBox: ThumbBox by mutableStateOf(ThumbBox(""))

    /**
     * These fields have no initializer and get their values only here. folderState and showName
     * are instead seeded in their own mutableStateOf initializers.
     */
    init {
        downloadId= downloadOptions.downloadId
        downloadLocation= downloadOptions.location
        outDirUri= downloadOptions.outDirUri
        videoType= downloadOptions.videoType
        duration= downloadOptions.duration
    }


    /**
     * Holding the mutex keeps two concurrent saves from interleaving their writes. Each call
     * replaces the whole file with a fresh snapshot of the current fields.
     */
    suspend fun saveToLocal() {
        mutex.withLock {
            val jsonObject= JSONObject()
            jsonObject.put("video_type", videoType.toName())
            jsonObject.put("folder_id", folderState.id)
            jsonObject.put("location", downloadLocation.intValue)
            jsonObject.put("out_dir_uri", outDirUri?.toString() ?: "")
            jsonObject.put("show_name", showName)
            jsonObject.put("status", stopFlag.dlStatus.intValue)
            jsonObject.put("stop_reason", stopFlag.stopReason.intValue)
            jsonObject.put("err_reason", stopFlag.errReason.intValue)
            jsonObject.put("download_priority", downloadPriority.intValue)
            jsonObject.put("thumb",thumbBox.path)
            jsonObject.put("duration",duration)
            VideoItem.getDownloadDir(downloadId.toString()).resolve(FILE_NAME).writeText(jsonObject.toString())
        }
    }


    /**
     * 设置状态
     */
    suspend fun setStatus(dlStatus: DlStatus,stopReason: StopReason = StopReason.None){
        // Both fields are changed together on the main thread, matching the other stopFlag writes
        // in this class.
        withMain {
            stopFlag.dlStatus= dlStatus
            stopFlag.stopReason= stopReason
        }
        // Only Stop and Downloading are reported through onSaveStatus. For example, Stopping or
        // Wait change only the in-memory flag.
        val otherSaveSet= setOf( DlStatus.Stop,DlStatus.Downloading)
        if (!otherSaveSet.contains(stopFlag.dlStatus)) return

        DownloadEvent.onSaveStatus(downloadId,dlStatus)
    }


    /**
     * 协程任务
     */
    var job: Job? = null


    /**
     * 发送 暂停/停止
     */
    suspend fun sendPause(stopReason: StopReason) {
        // For a running task, isStop is raised so the download loop can notice it, and the status
        // becomes Stopping. For example, a Wait task becomes Stopping, while an already stopped
        // task goes straight to Stop.
        if (this.isInProgress()) {
            stopFlag.isStop = true
            this.setStatus(DlStatus.Stopping,stopReason)
        }
        else{
            this.setStatus(DlStatus.Stop,stopReason)
        }
    }


    /**
     * 删除(停止)
     */
    suspend fun del(videoItem: VideoItem){
        // A task still in progress is only paused, with reason UserDel, and this method does not
        // call onDelVideo in that case. An idle task is deleted right away.
        if (this.isInProgress()) {
            this.sendPause(StopReason.UserDel)
        }else {
            DownloadEvent.onDelVideo(videoItem)
        }
    }

    /**
     * 当前任务是否在进度中
     */
    fun isInProgress(): Boolean {
        // Converting and Exporting are not in this set, so a task in those phases is treated as
        // not in progress by sendPause and del.
        return setOf(DlStatus.Wait, DlStatus.Stopping, DlStatus.Downloading).contains(stopFlag.dlStatus)
    }

    /**
     * 转换为.mp4
     */
    private suspend fun convert(videoFile: File): File? {
        // The output path is fixed at downloadFolder/<id>/convert_to_mp4/index.mp4, so every
        // conversion of the same download targets the same file.
        val convertOutDir = DownloadEngine.downloadFolder.resolve(downloadId.toString()).resolve("convert_to_mp4")
        FileKit.mkdirsIfNotExist(convertOutDir)
        val outFile = convertOutDir.resolve("index.mp4")

        withMain {
            stopFlag.dlStatus= DlStatus.Converting
            stopFlag.percent= 0f
        }
        // 时长换算为毫秒
        val resultSuccess= VideoConverter.convertToMp4(
            videoFile,
            outFile,
            duration * 1000
        ) { progress ->
            MainScope().launch {
                // Each progress callback launches a coroutine on the main scope, so percent is
                // written on the main thread whatever thread reports progress.
                stopFlag.percent= progress
            }
        }
        if (resultSuccess){
            RR.i("转换成功:${videoFile.absolutePath}")
        }
        else{
            RR.e("转换失败:${videoFile.absolutePath}")
        }
        // A failed conversion yields null, and getExportFile and tryMoveDestLocation then also
        // return null.
        return if (resultSuccess) outFile else null
    }

    /**
     * 获取导出的文件
     */
    private suspend fun getExportFile(videoFile: File): File? {
        // A missing source returns null before any conversion is attempted.
        if (!videoFile.exists()){
            return null
        }
        // M3u8 is always converted. Mpd is used as is only when its name ends in mp4, so
        // "video.mp4" skips conversion while "index.mpd" is converted. All other types are
        // exported unchanged.
        val exportFile = when (videoType) {
            VideoType.M3u8 -> convert(videoFile)
            VideoType.Mpd -> {
                if (videoFile.name.endsWith("mp4")){
                    videoFile
                } else{
                    convert(videoFile)
                }
            }
            else ->videoFile
        }
        if (exportFile != null && exportFile.exists()) {
            return exportFile
        }
        return null
    }


    /**
     * 导出到目标位置,成功时返回文件大小和新的Uri
     */
    suspend fun tryMoveDestLocation(videoFile: File): Pair<Long,Uri>?  {
        // A null result covers every non-export case, including InApp, a missing Uri, a missing
        // permission and a failed conversion or export, so the caller cannot tell these apart.
        when (downloadLocation) {
            DownloadLocation.OutFolder -> {
                if (outDirUri == null) return null
                val convertFile = getExportFile(videoFile) ?: return null
                withMain {
                    stopFlag.dlStatus= DlStatus.Exporting
                }
                // The exported name comes from showName plus the real extension. For example,
                // showName "clip" with index.mp4 gives "clip.mp4", and a file without an extension
                // also gets ".mp4".
                val extension= convertFile.extension.ifEmpty { "mp4" }
                val fileName = showName + "." + extension
                RR.i("导出文件:${convertFile.absolutePath}")
                // The percent is doneSize divided by totalSize. For example, 25 of 100 bytes gives
                // 0.25.
                val result = VideoExportDirKit.export(DownloadEngine.appContext, convertFile, fileName, outDirUri) { doneSize, totalSize ->
                    MainScope().launch {
                        stopFlag.percent = doneSize.toFloat() / totalSize
                    }
                }
                return result?.let {
                    RR.i("导出成功:${it.path},是否存在:${convertFile.exists()}")
                    // The size is read before clearVideoFile, which may remove the local copy.
                    // File.length reports 0 for a missing file.
                    val exportSize = convertFile.length()
                    VideoBase.clearVideoFile(videoType, downloadId)
                    RR.i("这里是否存在:${convertFile.exists()}")
                    // This return leaves tryMoveDestLocation directly from inside the let block.
                    return exportSize to it
                }
            }

            DownloadLocation.PhotoAlbum -> {
                // The storage permission is checked only on API 28 and lower. Without it, the user
                // gets a toast and nothing is converted or exported.
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                    val hasPermission=ContextCompat.checkSelfPermission(DownloadEngine.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    if (!hasPermission){
                        MainScope().launch {
                            SysKit.toast(LangState.getString(R.string.grant_file_permission))
                        }
                        return null
                    }
                }
                val videoExportFile = getExportFile(videoFile) ?: return null
                withMain {
                    stopFlag.dlStatus= DlStatus.Exporting
                }
                val extension= videoExportFile.extension.ifEmpty { "mp4" }
                val fileName = showName + "." + extension
                val result = VideoExportAlbumKit.export(ExportFileType.Video, videoExportFile, fileName) { doneSize, totalSize ->
                    MainScope().launch {
                        stopFlag.percent = doneSize.toFloat() / totalSize
                    }
                }
                // As in the folder branch, the file size is taken before the local files are
                // cleared.
                return result?.let {
                    val exportSize = videoExportFile.length()
                    VideoBase.clearVideoFile(videoType, downloadId)
                    exportSize to it
                }
            }

            // A download kept inside the app needs no export.
            DownloadLocation.InApp -> return null
        }
    }


    /**
     * Used only by saveToLocal, so it serializes state-file writes but not status changes.
     */
    private val mutex= Mutex()
}
