/*
 * Website filter dialog for the checked chip. It lists the current folder's sites with their file
 * counts, and a pick replaces the shared website filter.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Same as WebSiteSelectorForNormalItem: website selector bound to the current folder state.
 */
@Composable
fun WebSiteSelectorForCheckedItem(isShowWebSiteSelector: MutableState<Boolean>) {
    WebSiteSelector(
        isShowWebSiteSelector,
        FolderAction.currentFolderState
    )
}
