/*
 * Exports every media item of a folder either into a user-chosen document tree or, when no tree
 * URI is given, to the album. The directory path recreates the folder hierarchy by finding or
 * creating a sanitized subdirectory per folder and descending into subfolders. The album path
 * works through the lists from the folder's deep info, images first, then audio, then videos. Both
 * paths share the caller's Compose states: before each item, index is incremented and the item is
 * published as current on the main thread, and failCount rises whenever an export helper returns
 * null.
 */
package com.torrovia.videolib.media_kit.folder_export

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.DownloadState
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.audio_export.AudioExportAll
import com.torrovia.videolib.media_kit.image_export.ImageExportAll
import com.torrovia.videolib.media_kit.video_export.VideoExportAll
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object ExportFolder {

    /**
     * 导出文件夹内全部媒体到外部目标文件夹，uri 为空时导出到相册
     * */
    suspend fun exportFolderAllMedia(
        folderState: FolderState,
        uri: Uri?,
        index: MutableIntState,
        failCount: MutableIntState,
        currentVideoState: MutableState<DownloadState?>
    ) {
        // A null uri selects the album path, and each helper then receives null as its target
        // directory.
        if (uri == null) {
            exportFolderAllMediaToAlbum(folderState, index, failCount, currentVideoState)
        } else {
            val exportDir =
                DocumentFile.fromTreeUri(DownloadEngine.appContext, uri) ?: return
            exportFolderAllMediaToDir(
                folderState,
                exportDir,
                index,
                failCount,
                currentVideoState
            )
        }
    }

    // 导出到目录
    private suspend fun exportFolderAllMediaToDir(
        folderState: FolderState, exportDir: DocumentFile,
        index: MutableIntState,
        failCount: MutableIntState,
        currentVideoBase: MutableState<DownloadState?>
    ) {
        // Looks up an existing directory with the same sanitized name first, so exporting the same
        // folder again writes into that directory instead of creating a sibling.
        var currentDir =
            exportDir.findFile(FileKit.sanitizeFileNameWindows(folderState.folderName))
        if (currentDir == null) {
            currentDir =
                exportDir.createDirectory(FileKit.sanitizeFileNameWindows(folderState.folderName))
        }
        RR.i("导出到目录：${currentDir?.uri}")

        // When the directory can neither be found nor created, this folder's files and all its
        // subfolders are skipped, with no change to the counters.
        if (currentDir == null) return

        // This folder's own files are exported before its subfolders, and index keeps counting
        // across the nested calls.
        folderState.allFiles.value.forEach { current ->
            withMain {
                // These counters are Compose states that the UI reads, so they are written on the
                // main thread.
                index.value += 1
                currentVideoBase.value = current
            }
            // The totalBytes check avoids dividing by zero. For example, 512 of 2048 bytes stores
            // 0.25. Each callback launches a new MainScope coroutine, so the progress write runs
            // on the main thread.
            val progress: (Long, Long) -> Unit = { bytesSoFar, totalBytes ->
                if (totalBytes > 0) {
                    MainScope().launch {
                        val progress = bytesSoFar.toFloat() / totalBytes
                        current.exportingProgress = progress
                    }
                }
            }
            // Items whose download entity already has a locationUri are still counted in index but
            // are neither exported nor counted as failures.
            if (current.downloadEntity.locationUri == null) {
                // A DownloadState that is not a video, image or audio state matches no branch, so
                // it is counted in index only.
                when (current) {
                    is VideoState -> {
                        val exportUri = VideoExportAll.videoExportAll(current, currentDir, progress)
                        if (exportUri == null) {
                            withMain {
                                failCount.value += 1
                            }
                        }
                    }

                    is ImageState -> {
                        RR.i("导出图片：${current.nameState}, uri:${currentDir.uri}")
                        val imageUri = ImageExportAll.imageExportAll(current, currentDir, progress)
                        if (imageUri == null) {
                            withMain {
                                failCount.value += 1
                            }
                        }
                    }

                    is AudioState -> {
                        // The elvis operator runs the failCount increment only when the audio
                        // export returns null.
                        val res = AudioExportAll.audioExportAll(current, currentDir, progress)
                            ?: withMain { failCount.value += 1 }
                    }
                }
            }
        }
        // 对子文件夹递归调用
        folderState.subFoldersFlow.value.forEach { subFolder ->
            exportFolderAllMediaToDir(subFolder, currentDir, index, failCount, currentVideoBase)
        }
    }


    // 导出到相册
    private suspend fun exportFolderAllMediaToAlbum(
        folderState: FolderState, index: MutableIntState,
        failCount: MutableIntState,
        currentVideoBase: MutableState<DownloadState?>
    ) {
        // Images, audio and videos are exported in three separate passes, so the counters advance
        // through all images before any audio item.
        val folderDeepInfo = folderState.getFolderDeepInfo()
        folderDeepInfo.imageList.forEach { current ->
            withMain {
                index.value += 1
                currentVideoBase.value = current
            }
            if (current.downloadEntity.locationUri == null) {
                // No progress callback is passed here, so exportingProgress is not updated for
                // images sent to the album.
                ImageExportAll.imageExportAll(current, null)
                    ?: withMain { failCount.value += 1 }
            }
        }
        folderDeepInfo.audioList.forEach { current ->
            val progress: (Long, Long) -> Unit = { bytesSoFar, totalBytes ->
                if (totalBytes > 0) {
                    MainScope().launch {
                        val progress = bytesSoFar.toFloat() / totalBytes
                        current.exportingProgress = progress
                    }
                }
            }
            withMain {
                index.value += 1
                currentVideoBase.value = current
            }
            if (current.downloadEntity.locationUri == null) {
                // The audio export passes the same null target as the image pass, together with
                // this item's progress callback.
                val res = AudioExportAll.audioExportAll(current, null, progress)
                    ?: withMain { failCount.value += 1 }
            }
        }
        folderDeepInfo.videoList.forEach { current ->
            val progress: (Long, Long) -> Unit = { bytesSoFar, totalBytes ->
                if (totalBytes > 0) {
                    MainScope().launch {
                        val progress = bytesSoFar.toFloat() / totalBytes
                        current.exportingProgress = progress
                    }

                }
            }
            withMain {
                index.value += 1
                currentVideoBase.value = current
            }
            if (current.downloadEntity.locationUri == null) {
                // A null result from the video export is counted as one failure, the same as in
                // the audio and image passes.
                val exportUri = VideoExportAll.videoExportAll(current, null, progress)
                if (exportUri == null) {
                    withMain {
                        failCount.value += 1
                    }
                }
            }
        }

    }

}
