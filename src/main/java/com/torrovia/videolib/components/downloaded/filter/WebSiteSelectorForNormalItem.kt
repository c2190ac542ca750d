/*
 * Website filter dialog for the unselected chip. It counts sites only once its flag is true, then
 * refilters the current folder on a pick.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torrovia.videolib.data.user_action.folder.FolderAction

/**
 * Opens the website selector on whichever folder state is current when composed.
 */
@Composable
fun WebSiteSelectorForNormalItem(isShowWebSiteSelector: MutableState<Boolean>) {
    WebSiteSelector(
        isShowWebSiteSelector,
        FolderAction.currentFolderState
    )
}
