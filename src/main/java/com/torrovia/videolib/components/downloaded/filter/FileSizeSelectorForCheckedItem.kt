/*
 * File-size filter dialog for the checked chip. A pick replaces the shared size filter and
 * recomputes the filtered files of the current folder.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Same as FileSizeSelectorForNormalItem; reads the current folder state each composition.
 */
@Composable
fun FileSizeSelectorForCheckedItem(isShowFileSizeSelector:MutableState<Boolean>){
    FileSizeSelector(isShowFileSizeSelector, FolderAction.currentFolderState)
}
