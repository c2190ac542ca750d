/*
 * Imports an audio file from an external content Uri into app storage and registers it in the
 * repository. The extension comes from the provider's MIME type, with mp3 as the fallback. The
 * bytes are copied to a randomly named file under DownloadEngine.cacheDelOnStart, and the progress
 * is reported as a fraction to the optional Compose float state. Size and duration then come from
 * AudioInfoKit, and VideoRepository.createNewAudioState files the audio into
 * FolderAction.currentFolderState under the source's display name. The method returns true only
 * after that call. A missing copy, missing audio info or any exception gives false.
 */
package com.torrovia.videolib.media_kit.import_

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableFloatState
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.getRR
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.UriKit
import com.torrovia.videolib.kit.generateRandomString
import com.torrovia.videolib.media_kit.media_info.AudioInfoKit
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.FileOutputStream
import kotlin.io.resolve

/**
 * 将其他页面的音频文件导入应用内部
 *
 * */
object AudioImport {

    suspend fun import_(uri: Uri, progress: MutableFloatState?): Boolean{
        try {
            val context = DownloadEngine.appContext
            val mimeType = context.contentResolver.getType(uri)
            // getExtensionFromMimeType maps a known type such as audio/mpeg to mp3 and returns
            // null for an unknown or null type, which falls back to mp3.
            val fileFormat = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?:"mp3"
            val audioType = AudioType.fromName(fileFormat) ?:AudioType.Mp3

            // A random base name keeps repeated imports of the same source from overwriting each
            // other.
            val destFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + "."+ fileFormat)
            // If openInputStream returns null, the copy block is skipped and no file is created,
            // and the exists check below catches this.
            context.contentResolver.openInputStream(uri)?.use { source->
                FileOutputStream(destFile).use { dest->
                    VideoExportDirKit.copy(
                        input=source,
                        output=dest,
                        totalBytes= UriKit.getFileSize(context,uri)
                    ){ copied, total->
                        progress?.floatValue=copied*1.0f/total
                    }
                }
            }
            // Reaching this check without a file means nothing was copied, so no repository entry
            // is made.
            if(!destFile.exists())return false  //导入音频文件失败
            val oldName = uri.showName(context)

            val item = AudioItem(OkUrl("")).apply{
                //补充音频文件基本信息
                this.audioType=audioType

                //辅助信息写入audioItem
                val info = AudioInfoKit.getAudioInfo(destFile.absolutePath)
                // This return exits import_ itself, because apply is inline, so the item is never
                // registered.
                if(info==null){
                    getRR().e("AudioImport异常,获取音频信息失败")
                    return false
                }
                this.fileSize = info.fileSize
                this.duration = info.duration.toLong()

            }
            //文件落定
            VideoRepository.createNewAudioState( item, destFile, oldName, FolderAction.currentFolderState, DownloadLocation.InApp, null, 1)

            return true
        }catch (e: Exception) {
            e.printStackTrace()
            getRR().e("AudioImport异常","import error: ${e.message}")
        }
        return false
    }
}
