/*
 * Turns one stored download record for an audio item into observable Compose state, and finds that
 * item's files under the download engine's folder. Each item gets a subfolder named after its id.
 * An M3U8 item uses index_a.m3u8 in that subfolder, and every other type uses the id plus the
 * type's suffix. Playback prefers the external locationUri, while export prefers a transcoded
 * id.mp3 when one exists. Next and previous navigation look up this item's position in its
 * folder's audioList, which FolderRepository provides.
 */
package com.torrovia.videolib.data.repository

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.kit.FileKit
import java.io.File

/**
 * 音频组件
 * 负责维护音频依赖的全部对象
 */
class AudioState(
    downloadEntity: DownloadEntity
) : DownloadState(downloadEntity) {

    /**
     * 音频组件：
     * 组件中当前音频的id
     */
    var id = downloadEntity.id

    /**
     * 音频组件
     * 音频最后保存的名称，如果有改名就是改名
     */
    var nameState by mutableStateOf(downloadEntity.saveName)

    /**
     * 音频组件：
     * 来源网址
     */
    var fromUrl = downloadEntity.fromUrl

    /**
     * 音频组件：
     * 所属的文件夹id
     */
    var folderId = downloadEntity.folderId

    /**
     * 音频组件：
     * 音频的文件大小
     */
    var fileSize = downloadEntity.fileSize

    /**
     * 音频组件：
     * 每个音频的真实路径
     */
    var locationUri: Uri? = downloadEntity.locationUri?.let { Uri.parse(it) }

    /**
     * 音频组件
     * 当前下载音频的格式类型
     */
    var audioType: AudioType =
        AudioType.fromName(downloadEntity.videoType) ?: AudioType.Mp3

    /**
     * 音频组件：
     * 添加一个变量：播放位置
     */
    var playPos by mutableLongStateOf(downloadEntity.position)

    /**
     * 音频组件：
     * 添加一个变量：总时长
     */
    var durationSec by mutableLongStateOf(downloadEntity.durationSec)

    /**************** 音频组件逻辑内容 ****************/

    /**
     * 音频组件
     * 静态成员函数：获取离线音频资源对应的播放文件
     */
    companion object {
        // Uses the same path rule as getAudioFile but only needs an id, and does not create the
        // directory; for example, id 42 with a non-M3U8 type resolves to downloadFolder/42/42 plus
        // that type's suffix.
        fun getPlayFile(downloadId: Long, audioType: AudioType): File {
            return if (audioType == AudioType.AudioM3u8) {
                DownloadEngine.downloadFolder.resolve(downloadId.toString())
                    .resolve("index_a.m3u8")
            } else {
                DownloadEngine.downloadFolder.resolve(downloadId.toString())
                    .resolve("${downloadId}${audioType.suffixName()}")
            }
        }
    }

    /**
     * 音频组件：
     * 获取当前离线音频的存放路径
     * @return 返回目录
     */
    fun getThisDir(): File {
        val audioDir = DownloadEngine.downloadFolder.resolve(id.toString())
        // Creating the folder here means getAudioFile, getExportFile and calFileSize all create
        // this item's directory as a side effect, even when nothing has been downloaded.
        FileKit.mkdirsIfNotExist(audioDir)
        return audioDir
    }

    /**
     * 音频组件：
     * 获取当前离线音频的真实路径
     * @return 返回离线音频路径
     */
    fun getAudioFile(): File {
        val audioDir = getThisDir()
        if (audioType == AudioType.AudioM3u8) {
            return audioDir.resolve("index_a.m3u8")
        }
        return audioDir.resolve("$id${audioType.suffixName()}")
    }

    /**
     * 音频组件：
     * 获取当前Uri路径
     * 如果有来源路径，那么返回来源音频的路径，否则返回App内置库中的音频路径
     */
    fun getPlayUri(): Uri {
        // An external source always wins; the internal file path is used only when locationUri is
        // null.
        return locationUri ?: Uri.fromFile(getAudioFile())
    }

    /**
     * 音频组件：
     * 获得音频要导出的文件
     * 如果已经进行过转码，那么以转码的文件为准，否则用原始的离线音频资源
     * @return 返回要导出的文件
     */
    fun getExportFile(): File {
        // The transcoded id.mp3 sits next to the original file, so its presence alone decides
        // which file is exported.
        val mediaFile = getThisDir().resolve("${id}.mp3")
        if (mediaFile.exists()) {
            return mediaFile
        }
        return getAudioFile()
    }

    /**
     * 音频组件：
     * 计算音频文件的真实大小
     * @return M3U8返回文件夹下的所有文件总大小，其余返回音频文件大小
     */
    fun calFileSize(): Long {
        return when (audioType) {
            // M3U8 content is a playlist plus segment files in the same folder, so its size is the
            // whole folder's total rather than one file's length.
            AudioType.AudioM3u8 -> FileKit.getFolderTotalFileSize(getThisDir())
            else -> {
                val f = getAudioFile()
                // A missing file counts as size 0 instead of failing.
                if (f.exists()) {
                    return f.length()
                }
                return 0L
            }
        }
    }

    /**
     * 音频 - 返回当前导出文件的类型
     * @param isUseExport M3U8时是否使用导出后的MP3文件类型
     * @return 返回导出文件的类型
     */
    fun getTrimMimeType(isUseExport: Boolean = true): String {
        // This when has no else branch, so adding an AudioType entry needs a matching branch here.
        return when (audioType) {
            AudioType.AudioM3u8 -> {
                // Exported M3U8 audio is the transcoded mp3, which is why the export case reports
                // audio/mpeg.
                if (isUseExport) {
                    "audio/mpeg"
                } else {
                    "application/vnd.apple.mpegurl"
                }
            }

            AudioType.Mp3 -> "audio/mpeg"
            AudioType.Aac -> "audio/aac"
            AudioType.M4a, AudioType.AudioMp4 -> "audio/mp4"
            AudioType.AudioOgg -> "audio/ogg"
            AudioType.Wav -> "audio/wav"
            AudioType.Flac -> "audio/flac"
            AudioType.Opus -> "audio/opus"
            AudioType.AudioWebm -> "audio/webm"
        }
    }

    /**
     * 获得音频需要的文件名
     * @return 返回带后缀的文件名
     */
    fun getOutputFileName(): String {
        // The suffix is appended only when the name lacks it; for example, "song" becomes
        // "song.mp3" for M3U8, while "song.mp3" stays unchanged.
        return if (audioType == AudioType.AudioM3u8) {
            ".mp3"
        } else {
            audioType.suffixName()
        }.let {
            if (nameState.endsWith(it)) {
                nameState
            } else {
                "${nameState}$it"
            }
        }
    }

    /**
     * 获取音频的下一首
     * @return 如果存在的话，就返回下一首，否则返回空
     */
    fun getNextPlayAudio(): AudioState? {
        val folderState = FolderRepository.getFolderState(folderId)

        // indexOf returns -1 when this instance is not in the folder's list, which makes the
        // position 0, and the first check then rejects it.
        val nextPlayPos =
            folderState.audioList.indexOf(this) + 1

        if (nextPlayPos != 0x0) {
            // The last item in the list has no next one, so it returns null.
            if (nextPlayPos <= folderState.audioList.size - 0x1) {
                return folderState.audioList[nextPlayPos]
            }
        }
        return null
    }

    /**
     * 获取音频的上一首
     * @return 如果存在的话，就返回上一首，否则返回空
     */
    fun getPrePlayAudio(): AudioState? {
        val folderState = FolderRepository.getFolderState(folderId)

        // A missing item gives -2 and the first item gives -1; the >= 0 check rejects both.
        val prePlayPos =
            folderState.audioList.indexOf(this) - 1

        if (prePlayPos != -0x1) {
            if (prePlayPos >= 0x0) {
                return folderState.audioList[prePlayPos]
            }
        }
        return null
    }
}
