/*
 * Copies an audio file into a folder chosen through the Storage Access Framework. exportAudioState
 * checks that the item's export file exists, then hands its output name and trimmed MIME type to
 * exportFile. exportFile resolves the tree Uri, creates the document and streams the bytes through
 * VideoExportDirKit.copy.
 */
package com.torrovia.videolib.media_kit.audio_export

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.File

object AudioExportDir {
    /**
     * 导出音频文件到指定目录
     */
    fun exportAudioState(
        audioState: AudioState,
        uri: Uri,
        progress: ((Long, Long) -> Unit)? = null
    ): Uri? {
        val audioFile = audioState.getExportFile()
        if (!audioFile.exists()) {
            RR.e("Audio file not exists")
            return null
        }
        return exportFile(
            audioFile,
            audioState.getOutputFileName(),
            uri,
            audioState.getTrimMimeType(),
            progress
        )
    }

    fun exportFile(
        audioFile: File,
        outFileName: String,
        destFolderUri: Uri,
        mimeType: String = "audio/*",
        progress: ((Long, Long) -> Unit)? = null
    ): Uri? {
        val appContext = DownloadEngine.appContext
        // The result is null if the tree, the created document or the output stream comes back
        // null, and also if any exception is thrown.
        return try {
            val docDir =
                DocumentFile.fromTreeUri(appContext, destFolderUri) ?: return null
            docDir.createFile(
                mimeType,
                outFileName
            )?.let { destFile ->
                val os = appContext.contentResolver.openOutputStream(destFile.uri)
                os?.use {
                    VideoExportDirKit.copy(audioFile, os, progress)
                    // Once the copy finishes, the new document's Uri becomes the value of use and
                    // so the method's result.
                    destFile.uri
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
