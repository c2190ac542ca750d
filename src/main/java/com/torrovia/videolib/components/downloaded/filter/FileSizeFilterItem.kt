/*
 * Draws the file-size filter entry, switching on whether FolderAction.filterFileSize is null and
 * sharing one remembered dialog flag between both looks.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Unlike its siblings, each branch gets distinct content: FileSizeSelectorContent when unset and
 * FileSizeCheckedContent when set, each built with the dialog flag. Closing resets that flag and
 * the filter, then calls calFilterFiles.
 */
internal val FileSizeFilterItem: @Composable LazyItemScope.() -> Unit = {
    val fileSizekpDialogState = remember { mutableStateOf(false) }

    if(FolderAction.filterFileSize==null) FilterItemNormal(
        iconRes = R.drawable.filesize,
        name = LangState.getString(R.string.file_size),
        showDialogState = { fileSizekpDialogState.value = true },
        content = FileSizeSelectorContent(fileSizekpDialogState),
    )
    else FilterItemDurationCheck(
        name = FolderAction.filterFileSize!!.getDisplayName(),
        showDialogState = { fileSizekpDialogState.value = true },
        closeFilter = {
            fileSizekpDialogState.value = false
            FolderAction.filterFileSize = null
            FolderAction.currentFolderState.calFilterFiles()
        },
        content = FileSizeCheckedContent(fileSizekpDialogState)
    )
}
