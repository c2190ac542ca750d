package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Same as slot 1; reads FolderAction.currentFolderState on each composition.
 */
@Composable
fun DurationSelectorSlot2(isShowDurationSelector:MutableState<Boolean>){
    DurationSelector(isShowDurationSelector, FolderAction.currentFolderState)
}
