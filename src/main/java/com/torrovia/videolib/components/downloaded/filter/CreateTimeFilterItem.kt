/*
 * Draws the creation-time filter entry of the downloaded-files filter list, choosing between an
 * unset and a set look from the shared FolderAction.filterCreateTime. Both looks host
 * CreateTimeSelector for the current folder state and share one remembered dialog flag, which
 * their show callbacks set to true.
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
 * When a filter is set, its display name is shown instead of the date label; closing it clears the
 * flag, nulls filterCreateTime and then calls calFilterFiles, in that order.
 */
internal val CreateTimeFilterItem: @Composable LazyItemScope.() -> Unit = {

    val createTimeSelectorDialogState = remember { mutableStateOf(false) }

    if(FolderAction.filterCreateTime==null) FilterItemNormal(
        iconRes = R.drawable.calendar,
        name = LangState.getString(R.string.date),
        showDialogState = { createTimeSelectorDialogState.value = true },
        content = {
            CreateTimeSelector(dialogState = createTimeSelectorDialogState, state = FolderAction.currentFolderState)
        },
    )
    else FilterItemDurationCheck(
        name = FolderAction.filterCreateTime!!.getDisplayName(),
        showDialogState = { createTimeSelectorDialogState.value = true },
        closeFilter = {
            createTimeSelectorDialogState.value = false
            FolderAction.filterCreateTime = null
            FolderAction.currentFolderState.calFilterFiles()
        },
        content = {
            CreateTimeSelector(dialogState = createTimeSelectorDialogState,state = FolderAction.currentFolderState)
        }
    )
}
