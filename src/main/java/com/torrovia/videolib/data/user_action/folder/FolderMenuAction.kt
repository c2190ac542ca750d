/*
 * Starts a whole-folder export and reports on it through state holders owned by the caller. The
 * exporter advances index, failCount and currentVideoState as it runs, and isCompleted turns true
 * once it returns.
 */
package com.torrovia.videolib.data.user_action.folder

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrovia.videolib.RR
import com.torrovia.videolib.data.repository.DownloadState
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.folder_export.ExportFolder

/**
 * 文件夹菜单操作
 */
object FolderMenuAction {

    /**
     * 导出文件夹全部媒体，treeUri 为空时导出到相册。total 已由调用方设好
     */
    fun onExport(
        state: FolderState,
        total: MutableIntState,
        treeUri: Uri?,
        index: MutableIntState,
        failCount: MutableIntState,
        currentVideoState: MutableState<DownloadState?>,
        isCompleted: MutableState<Boolean>,
    ) {
        // The counters are reset synchronously, before the coroutine starts, so a dialog reading
        // them does not show the previous run's numbers.
        index.intValue = 0
        failCount.intValue = 0
        isCompleted.value = false
        ioLaunch {
            ExportFolder.exportFolderAllMedia(state, treeUri, index, failCount, currentVideoState)
            RR.i("导出完成:${index.intValue}/${total.intValue}, 失败:${failCount.intValue}")
            withMain {
                isCompleted.value = true
            }
        }
    }
}
