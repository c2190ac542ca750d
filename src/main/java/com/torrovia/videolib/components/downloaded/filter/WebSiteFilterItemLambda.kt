/*
 * Shows the website entry in the downloaded-files filter list, switching on
 * FolderAction.filterWebSite. An empty string shows a plain item that opens
 * WebSiteSelectorForNormalItem. Any other value shows a checked item with that site.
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
fun LazyItemScope.WebSiteFilterItemLambda() {
    val isShowWebSiteSelector = remember { mutableStateOf(false) }
    // The empty string means no website filter, and cancel writes it back to return to this
    // branch.
    if (FolderAction.filterWebSite.isEmpty()) {
        FilterItemNormal(
            iconRes = R.drawable.web_site_icon,
            name = LangState.getString(R.string.website),
            showDialogState = { isShowWebSiteSelector.value = true },
            content = { WebSiteSelectorForNormalItem(isShowWebSiteSelector) }
        )
    } else {
        val webSite = FolderAction.filterWebSite
        // Cancel resets the site and then calls calFilterFiles to rebuild the filtered files.
        FilterItemWebSiteCheck(
            selectedWebSite = webSite,
            onClick = { isShowWebSiteSelector.value = true },
            onLongClick = { WebSiteSelectorForCheckedItem(isShowWebSiteSelector) },
            cancel = {
                FolderAction.filterWebSite = ""
                FolderAction.currentFolderState.calFilterFiles()
            }
        )
    }
}
