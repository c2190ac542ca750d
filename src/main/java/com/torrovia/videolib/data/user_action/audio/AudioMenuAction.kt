/*
 * Menu actions on a downloaded audio item. Each one updates the in-memory folder lists on the main
 * thread and persists the change through VideoRepository on the IO pool.
 */
package com.torrovia.videolib.data.user_action.audio

import android.net.Uri
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.audio_export.AudioExportAll
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 已下载音频的菜单操作
 */
object AudioMenuAction {

    //删除记录与 App 内的文件夹（外部位置的文件不在其中，不动）
    fun onDel(audioState: AudioState) {
        ioLaunch {
            VideoRepository.delAudio(audioState)
            audioState.getThisDir().deleteRecursively()
            withMain {
                // The list is changed only after the record and files are gone, and on the main
                // thread because FolderState backs the UI.
                FolderRepository.getFolderState(audioState.folderId).removeAudio(audioState)
            }
        }
    }

    fun onReName(audioState: AudioState, newName: String) {
        // The name and the sort order change at once; the database write follows asynchronously.
        audioState.nameState = newName
        FolderState.calAndSort()
        ioLaunch {
            VideoRepository.reName(audioState, newName)
        }
    }

    fun onMoveToFolder(audioState: AudioState, folderState: FolderState) {
        if (audioState.folderId == folderState.id) return
        // Removal looks up the folder by the old folderId, so it must run before folderId is
        // reassigned; the same-folder guard above keeps an item from being removed from and
        // re-added to one list.
        FolderRepository.getFolderState(audioState.folderId).removeAudio(audioState, false)
        audioState.folderId = folderState.id
        folderState.addAudio(audioState)
        ioLaunch {
            VideoRepository.changeFolderId(audioState, folderState.id)
        }
    }

    //导出到外部目录
    fun onExport(audioState: AudioState, uri: Uri?) {
        ioLaunch {
            withMain { audioState.isExporting = true }
            val rs = AudioExportAll.audioExportAll(audioState, uri) { done, total ->
                if (total > 0) {
                    MainScope().launch {
                        audioState.exportingProgress = done.toFloat() / total
                    }
                }
            }
            withMain {
                audioState.isExporting = false
                SysKit.toast(LangState.getString(if (rs != null) R.string.export_success else R.string.export_fail))
            }
        }
    }
}
