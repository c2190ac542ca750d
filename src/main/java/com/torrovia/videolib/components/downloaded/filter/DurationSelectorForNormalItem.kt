/*
 * Duration filter dialog for the unselected chip. It composes nothing until the passed flag is
 * true, and a pick refilters the current folder.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Duration selector bound to the folder state current at composition.
 */
@Composable
fun DurationSelectorForNormalItem(isShowDurationSelector:MutableState<Boolean>){
    DurationSelector(isShowDurationSelector, FolderAction.currentFolderState)
}
