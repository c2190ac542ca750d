/*
 * Renders the player's more-menu by passing the view model and a remembered finish callback to
 * MoreMenu, which forwards each finish flag to the action listener.
 */
package com.torrovia.videolib.components.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrovia.videolib.player.PlayerActionListener
import com.torrovia.videolib.player.PlayerViewModel

class MoreMenuContent(
    private val viewModel: PlayerViewModel,
    private val playerActionListener: PlayerActionListener
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * moreMenuContent() inside composition.
     */
    @Composable
    operator fun invoke() {
        // Re-created only when the listener instance changes
        val onFinish: (Boolean) -> Unit = remember(playerActionListener) {
            { finish -> playerActionListener.onFinish(finish) }
        }
        MoreMenu(
            this.viewModel,
            onFinish
        )
    }
}
