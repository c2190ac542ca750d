/*
 * Wraps deleting one subtitle file through playerModel.delSubsFile as a () -> Unit, so it can be
 * passed straight to a click handler.
 */
package com.torrovia.videolib.components.exoplayer

import com.torrovia.videolib.player.PlayerModel
import java.io.File

/**
 * 删除字幕文件
 * @param playerModel
 * @param file
 */
internal class DeleteSubsAction(
    private val playerModel: PlayerModel,
    private val file: File,
) : () -> Unit {
    override fun invoke() {
        //删除
        playerModel.delSubsFile(file)
    }
}
