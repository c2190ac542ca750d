/*
 * Exports an audio item either to the shared album or to a chosen folder. The suspend overload
 * first turns AudioM3u8 items into an mp3 stored beside the item, setting isConverting on the main
 * thread around the conversion. It then sends the item to the album or folder export depending on
 * the Uri. The DocumentFile overload skips conversion and copies the raw audio file into an
 * already resolved directory.
 */
package com.torrovia.videolib.media_kit.audio_export

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.AudioPick
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit

object AudioExportAll {
    suspend fun audioExportAll(
        audioState: AudioState,
        uri: Uri?,
        progress: ((Long, Long) -> Unit)? = null
    ): Uri? {
        if (audioState.audioType == AudioType.AudioM3u8) {
            // An mp3 already present here is reused, so conversion runs only when it is absent.
            val outFile = audioState.getThisDir().resolve("${audioState.id}.mp3")
            if (!outFile.exists()) {
                withMain { audioState.isConverting = true }
                // The duration is passed in milliseconds, so 90 seconds becomes 90000, and
                // convertingProgress receives each progress value reported.
                val r = AudioPick.pickAudio(
                    audioState.getAudioFile(),
                    outFile,
                    audioState.durationSec * 1000L
                ) {
                    audioState.convertingProgress = it
                }
                // The flag is cleared before the result is checked, so a failed conversion does
                // not leave it set.
                withMain { audioState.isConverting = false }
                if (!r) {
                    RR.e("转换音频 failed")
                    return null
                }
            }
        }
        // A null uri selects album export; otherwise the uri is treated as the target folder's
        // tree Uri.
        return if (uri == null) {
            //导出相册
            AudioExportAlbum.exportAudioState(
                audioState,
                progress
            )
        } else {
            //指定导出目录
            AudioExportDir.exportAudioState(
                audioState,
                uri,
                progress
            )
        }
    }

    fun audioExportAll(audioState: AudioState, docDir: DocumentFile, progress: ((Long, Long) -> Unit)? = null): Uri? {
        val audioFile = audioState.getAudioFile()
        if (!audioFile.exists()) {
            return null
        }
        try {
            val destFile = docDir.createFile(
                audioState.getTrimMimeType(),
                audioState.getOutputFileName()
            ) ?: return null
            val resolver = DownloadEngine.appContext.contentResolver
            resolver.openOutputStream(destFile.uri)?.use { os ->
                VideoExportDirKit.copy(audioFile, os, progress)
                // Returning from inside use still closes the stream, and a null stream leads to
                // the null return instead.
                return destFile.uri
            } ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
            RR.e("导出失败:${audioFile.absolutePath}")
            return null
        }
    }
}
