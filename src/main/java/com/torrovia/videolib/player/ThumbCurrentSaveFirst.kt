/*
 * Suspends on the player model's savePos to store its current position.
 */
package com.torrovia.videolib.player

internal class ThumbCurrentSaveFirst(
    private val model: PlayerModel
) {
    suspend fun run() {
        model.savePos()
    }
}
