/*
 * Shows a warning dialog before playlist links are refreshed. The shared flag in RefreshLinkWarn
 * decides visibility: show sets it, and RefreshLinkWarnDialog draws nothing while it is false.
 * Confirming clears the flag and calls UpdateVideoItem.updateAll for the current domain.
 */
package com.torrovia.videolib.components.playlist

import androidx.activity.compose.LocalActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.torrovia.video.R
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.ViewMode

object RefreshLinkWarn {
    /**
     * Compose state, so the dialog recomposes and appears or disappears whenever this value
     * changes.
     */
    val isShowRefreshLinkWarn = mutableStateOf(false)
    fun show(force: Boolean) {
        if (force) {
            isShowRefreshLinkWarn.value = true
            return
        }
        // Without force the warning appears at most once: the stored flag defaults to false, is
        // set to true on the first showing, and later non-forced calls then do nothing.
        if (!OptionsPref.getBoolean("is_show_refresh_link_warning", false)) {
            isShowRefreshLinkWarn.value = true
            OptionsPref.setBoolean("is_show_refresh_link_warning", true)
        }
    }
}

/**
 * 刷新链接前的提示；确认后刷新当前网站（或全部）的播放列表链接
 */
@Composable
fun RefreshLinkWarnDialog() {
    if (!RefreshLinkWarn.isShowRefreshLinkWarn.value) return
    val activity = LocalActivity.current
    // On confirm, ListMode passes a null domain to updateAll; other modes pass the current domain,
    // which is also null when none is selected. With no activity, confirm only closes the dialog.
    AlertDialog(
        onDismissRequest = { RefreshLinkWarn.isShowRefreshLinkWarn.value = false },
        title = { Text(LangState.getString(R.string.refresh_link_warning_title)) },
        text = { Text(LangState.getString(R.string.refresh_link_warning)) },
        confirmButton = {
            TextButton(onClick = {
                RefreshLinkWarn.isShowRefreshLinkWarn.value = false
                val domain = if (OptionsGet.playlistViewMode != ViewMode.ListMode) PlayListState.currentDomain?.domain else null
                if (activity != null) UpdateVideoItem.updateAll(activity, domain)
            }) { Text(LangState.getString(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = { RefreshLinkWarn.isShowRefreshLinkWarn.value = false }) {
                Text(LangState.getString(R.string.cancel))
            }
        }
    )
}
