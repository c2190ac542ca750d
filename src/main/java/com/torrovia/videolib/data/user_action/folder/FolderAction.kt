/*
 * Holds the downloaded page's shared UI state as Compose snapshot state: the open folder, whether
 * multi-select is on, whether the subtitle folders are shown, and one value per filter. The audio,
 * image and folder click handlers all read isCheckMode. After changing a checkbox, each of them
 * calls calCheckCount on currentFolderState, so the checked total is kept on the folder being
 * shown.
 */
package com.torrovia.videolib.data.user_action.folder

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.components.downloaded.filter.CreateTimeEnum
import com.torrovia.videolib.components.downloaded.filter.DurationEnum
import com.torrovia.videolib.components.downloaded.filter.FileSizeEnum
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.filter.QualityEnum
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState

/**
 * 已下载页面的文件夹操作：当前文件夹、多选模式、过滤条件
 */
object FolderAction {
    /**
     * Read through on every access, so it follows FolderRepository.root, whereas
     * currentFolderState only took root's value when this object was initialised.
     */
    val root: FolderState
        get() = FolderRepository.root

    //当前打开的文件夹
    var currentFolderState by mutableStateOf(FolderRepository.root)

    //多选模式
    var isCheckMode by mutableStateOf(false)

    //当前页面是否是公共字幕文件夹
    private var inSubsFolders by mutableStateOf(false)

    var filterWebSite by mutableStateOf("")
    var filterDuration by mutableStateOf<DurationEnum?>(null)
    var filterQuality by mutableStateOf<QualityEnum?>(null)
    var filterFileSize by mutableStateOf<FileSizeEnum?>(null)
    var filterCreateTime by mutableStateOf<CreateTimeEnum?>(null)
    var filterMediaType by mutableStateOf<MediaTypeEnum?>(null)

    //过滤按此顺序进行
    val filterList: List<FilterName> = FilterName.entries.toList()

    fun setSubsFolders(isSubs: Boolean) {
        inSubsFolders = isSubs
    }

    fun isSubsFolders(): Boolean {
        return inSubsFolders
    }

    /**
     * 多选模式下切换勾选；加锁的文件夹先验证再进入
     */
    fun onClick(
        folderState: FolderState,
        onVerify: (callBack: () -> Unit) -> Unit,
        onNavToFolder: (FolderState) -> Unit
    ) {
        // Multi-select takes priority over the lock: while selecting, a locked folder is only
        // toggled and is not verified.
        if (isCheckMode) {
            onChangeCheckMode(folderState, !folderState.isChecked)
        } else if (folderState.isLock.value) {
            // Navigation runs inside the callback, so a locked folder opens only once onVerify
            // calls it back.
            onVerify {
                onNavToFolder(folderState)
            }
        } else {
            onNavToFolder(folderState)
        }
    }

    //长按进入多选模式并勾选
    fun onLongClick(folderState: FolderState) {
        isCheckMode = true
        onChangeCheckMode(folderState, true)
    }

    fun onVerify(activity: Activity?, callBack: () -> Unit) {
        VerifyKit.verify(activity, callBack)
    }

    fun onChangeCheckMode(folderState: FolderState, checked: Boolean) {
        folderState.isChecked = checked
        currentFolderState.calCheckCount()
    }

    /**
     * 全选或全不选当前能看到的文件；有过滤时子文件夹不显示，也不勾选
     */
    fun setAllCheck(folderState: FolderState, checked: Boolean) {
        // A non-null filtered list means a filter is active, and only those visible files are
        // toggled; with 3 of 10 files shown, the other 7 keep their state.
        val files = folderState.filterFilesFlow.value ?: folderState.allFiles.value
        files.forEach { it.isChecked = checked }
        if (folderState.filterFilesFlow.value == null) {
            folderState.subFoldersFlow.value.forEach { it.isChecked = checked }
        }
        folderState.calCheckCount()
    }

    fun closeCheckedMode() {
        isCheckMode = false
        // Clears every file of the folder, not just the filtered ones, so items hidden by a filter
        // do not stay checked.
        currentFolderState.allFiles.value.forEach { it.isChecked = false }
        currentFolderState.subFoldersFlow.value.forEach { it.isChecked = false }
        currentFolderState.calCheckCount()
    }
}
