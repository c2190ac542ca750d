/*
 * Wraps a single suspending savePos call on the given player model.
 */
package com.torrovia.videolib.player

internal class ThumbCurrentSaveSecond(
    private val model: PlayerModel
) {
    suspend fun run() {
        model.savePos()
    }
}
