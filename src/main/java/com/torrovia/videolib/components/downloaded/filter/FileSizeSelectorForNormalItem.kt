/*
 * File-size filter dialog for the unselected chip. It stays empty while the flag is false, and
 * choosing an option refilters the current folder.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * File-size selector bound to the folder state current when this composes.
 */
@Composable
fun FileSizeSelectorForNormalItem(isShowFileSizeSelector:MutableState<Boolean>){
    FileSizeSelector( isShowFileSizeSelector, FolderAction.currentFolderState)
}
