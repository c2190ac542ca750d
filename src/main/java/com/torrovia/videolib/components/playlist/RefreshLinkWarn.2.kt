package com.torrovia.videolib.components.playlist

import androidx.compose.runtime.mutableStateOf

import com.torrovia.videolib.pref.OptionsPref

object RefreshLinkWarn {
    val isShowRefreshLinkWarn = mutableStateOf(false)
    /**
     * A forced call always shows the warning and leaves the stored flag unchanged.
     */
    fun show(force: Boolean) {
        if (force) {
            isShowRefreshLinkWarn.value = true
            return
        }
        // Without force, the warning appears only once, because the flag is stored on the first
        // showing.
        if (!OptionsPref.getBoolean("is_show_refresh_link_warning", false)) {
            isShowRefreshLinkWarn.value = true
            OptionsPref.setBoolean("is_show_refresh_link_warning", true)
        }
    }
}
