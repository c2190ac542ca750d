/*
 * Wraps a finished video's row as Compose state for the library and the player. Most fields copy
 * the row once at construction, while videoLink reads the row each time. Each video's files live
 * in a folder named by its id under the download folder. loadImportSubs must run to fill
 * importSubs and selectedSubs. next and pre look the video up in its folder's list on each access.
 */
package com.torrovia.videolib.data.repository

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.entity.VideoBase
import com.torrovia.videolib.httpkit.VideoType
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

/**
 * 视频组件
 * 一个下载完成的视频，绑定 DownloadEntity
 */
class VideoState(
    downloadEntity: DownloadEntity
) : DownloadState(downloadEntity) {

    /**
     * Also names the video's folder, thisDir.
     */
    val id = downloadEntity.id

    var nameState by mutableStateOf(downloadEntity.saveName)

    // 无法识别的类型按 Mp4 处理
    var videoType: VideoType = VideoType.fromName(downloadEntity.videoType) ?: VideoType.Mp4

    //来源网页
    var fromUrl = downloadEntity.fromUrl

    //视频源地址
    val videoLink: String
        get() = downloadEntity.url

    var folderId = downloadEntity.folderId

    var fileSize by mutableLongStateOf(downloadEntity.fileSize)

    var durationSec by mutableLongStateOf(downloadEntity.durationSec)

    var width by mutableLongStateOf(downloadEntity.width)

    var height by mutableLongStateOf(downloadEntity.height)

    //播放位置 秒
    var playPos by mutableLongStateOf(downloadEntity.position)

    //导出到外部后的真实路径，null 表示在 App 内置库中
    var locationUri: Uri? = downloadEntity.locationUri?.let { Uri.parse(it) }

    //本视频在下载目录中的文件夹
    val thisDir: File
        get() = DownloadEngine.downloadFolder.resolve(id.toString())

    //下载时保存的缩略图，播放器截图也覆盖写入这里
    val defaultThumbFile: File
        get() = thisDir.resolve("thumb.jpg")

    /**
     * Checked only at construction; a thumbnail made later has to be assigned here, as
     * VideoEvent.onCreateNewVideo does.
     */
    var thumbPath by mutableStateOf(defaultThumbFile.takeIf { it.exists() }?.absolutePath)

    val playFile: File?
        get() = VideoBase.getPlayFile(videoType, id)

    //外部位置优先，否则为内置库的播放文件
    val playUriOrPath: String?
        get() = locationUri?.toString() ?: playFile?.absolutePath

    //导入的字幕 thisDir/import_subs
    val importSubs = MutableStateFlow<List<File>>(emptyList())

    var selectedSubs by mutableStateOf<File?>(null)

    /**
     * RadarState reads this to reuse a radar already started for this video.
     */
    val radarItem = MutableStateFlow<RadarItem?>(null)

    /**
     * 读取 import_subs 下的字幕，selected_file.txt 记录了上次选中的字幕路径
     */
    fun loadImportSubs() {
        val subsDir = thisDir.resolve("import_subs")
        val historyFile = subsDir.resolve("selected_file.txt")
        // The selection record is left out, so only subtitle files are listed, oldest first; a
        // missing folder gives an empty list.
        importSubs.value = subsDir.listFiles()
            ?.filter { it.isFile && it != historyFile }
            ?.sortedBy { it.lastModified() }
            ?: emptyList()
        selectedSubs = if (historyFile.exists()) {
            // The record holds a path; a blank path or a file that no longer exists leaves no
            // subtitle selected.
            File(historyFile.readText().trim()).takeIf { it.exists() }
        } else {
            null
        }
    }

    //所在文件夹的下一个视频，没有则为 null
    val next: VideoState?
        get() {
            val list = FolderRepository.getFolderState(folderId).videoList
            val index = list.indexOf(this)
            // A video missing from the list has no neighbours; without this check next would read
            // index 0 and return the folder's first video.
            if (index == -1) return null
            return list.getOrNull(index + 1)
        }

    val pre: VideoState?
        get() {
            val list = FolderRepository.getFolderState(folderId).videoList
            val index = list.indexOf(this)
            if (index == -1) return null
            return list.getOrNull(index - 1)
        }
}
