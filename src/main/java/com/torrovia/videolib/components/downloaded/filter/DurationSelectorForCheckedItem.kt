/*
 * Duration filter dialog for the checked chip. Picking an option stores it as the shared duration
 * filter and recomputes the current folder's filtered files.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Same as DurationSelectorForNormalItem; reads FolderAction.currentFolderState on each composition.
 */
@Composable
fun DurationSelectorForCheckedItem(isShowDurationSelector:MutableState<Boolean>){
    DurationSelector(isShowDurationSelector, FolderAction.currentFolderState)
}
