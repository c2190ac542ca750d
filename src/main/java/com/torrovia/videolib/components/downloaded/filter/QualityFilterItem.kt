/*
 * Draws the video-quality filter entry from the shared FolderAction.filterQuality, showing a plain
 * icon entry when unset and the filter's display name when set. Both branches host the same
 * QualitySelector.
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
 * The remembered flag lives per composition of this item and is passed positionally to
 * QualitySelector along with the current folder state. Closing lowers the flag, nulls
 * filterQuality and calls calFilterFiles afterwards.
 */
internal val QualityFilterItem: @Composable LazyItemScope.() -> Unit = {
    val qualitySelectorDialogState = remember { mutableStateOf(false) }

    if(FolderAction.filterQuality==null) FilterItemNormal(
        iconRes = R.drawable.q_1k_plus,
        name = LangState.getString(R.string.video_quality),
        showDialogState = { qualitySelectorDialogState.value = true },
        content = { QualitySelector(qualitySelectorDialogState,FolderAction.currentFolderState) },
    )
    else FilterItemDurationCheck(
        name = FolderAction.filterQuality!!.getDisplayName(),
        showDialogState = { qualitySelectorDialogState.value = true },
        closeFilter = {
            qualitySelectorDialogState.value = false
            FolderAction.filterQuality = null
            FolderAction.currentFolderState.calFilterFiles()
        },
        content = { QualitySelector(qualitySelectorDialogState,FolderAction.currentFolderState) }
    )
}
