/*
 * Handles a failed refresh by clearing both update flags on the current play item, then showing
 * the localized failure toast.
 */
package com.torrovia.videolib.player

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit

internal class UpdateFailureAction(private val model: PlayerModel) {
    fun run() {
        model.playItem.isUpdateInvalidLink = false
        model.playItem.isUpdating = false
        SysKit.toast(LangState.getString(R.string.refresh_failed))
    }
}
