/*
 * Shows the duration entry in the downloaded-files filter list, choosing its look from
 * FolderAction.filterDuration. With no duration set, it shows a plain item with an icon and a
 * localized label. With a duration set, it shows a checked item named by getDisplayName, which can
 * be cleared.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.user_action.folder.FolderAction

@Composable
fun LazyItemScope.DurationFilterItemLambda() {
    // One remembered flag controls the selector dialog in both branches, so it keeps its value
    // across recompositions.
    val isShowDurationSelector = remember { mutableStateOf(false) }
    if (FolderAction.filterDuration == null) {
        FilterItemNormal(
            iconRes = R.drawable.history,
            name = LangState.getString(R.string.duration),
            showDialogState = { isShowDurationSelector.value = true },
            content = { DurationSelectorForNormalItem(isShowDurationSelector) }
        )
    } else {
        val duration = FolderAction.filterDuration!!
        val durationStr = getDisplayName(duration)
        // Closing hides the selector and clears the filter before calFilterFiles runs, so the
        // recomputed list no longer uses a duration.
        FilterItemDurationCheck(
            name = durationStr,
            showDialogState = { isShowDurationSelector.value = true },
            closeFilter = {
                isShowDurationSelector.value = false
                FolderAction.filterDuration = null
                FolderAction.currentFolderState.calFilterFiles()
            },
            content = { DurationSelectorForCheckedItem( isShowDurationSelector) }
        )
    }
}
