/*
 * Turns one subtitle file on or off for playback and confirms the change with a toast. When
 * invoked, it compares the file with videoState.selectedSubs: if they match, playerModel clears
 * the current subtitle; otherwise this file becomes the current one. In both cases the toast names
 * the file.
 */
package com.torrovia.videolib.components.exoplayer

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.player.PlayerModel
import java.io.File

/**
 * 切换字幕选择状态
 * @param videoState
 * @param file
 * @param playerModel
 */
internal class ToggleSubsSelection(
    private val videoState: VideoState,
    private val file: File,
    private val playerModel: PlayerModel,
) : () -> Unit {
    override fun invoke() {
        // File equality compares path names, so a different File object with the same path still
        // counts as the selected one.
        if (videoState.selectedSubs == file) {
            playerModel.clearCurrentSubs()
            SysKit.toast(
                LangState.getString(
                    R.string.subtitle_deselected_with_param,
                    file.name
                )
            )
        } else {
            playerModel.setCurrentSubs(file)
            SysKit.toast(
                LangState.getString(
                    R.string.subtitle_selected_with_param,
                    file.name
                )
            )
        }
    }
}
