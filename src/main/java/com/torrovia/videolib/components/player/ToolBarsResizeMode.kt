/*
 * Shows the player's current resize mode as a white 24 dp icon button, and hands each tap to the
 * action listener. The mode is read from the view model while composing, so the icon changes only
 * when this recomposes with a new value.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.player.PlayerActionListener
import com.torrovia.videolib.player.PlayerViewModel

@Composable
fun ToolBarsResizeMode(
    viewModel: PlayerViewModel,
    playerActionListener: PlayerActionListener
) {
    // Mode numbers 0 to 4 map in order to fit, fixed width, fixed height, fill and zoom icons.
    val resizeMode = viewModel.playerViewResizeMode
    // Icon for the current resize mode; unknown modes fall back to the fit icon
    val modeIcon = when(resizeMode){
        0 -> R.drawable.resize_fit
        1 -> R.drawable.resize_fix_width
        2 -> R.drawable.resize_fix_height
        3 -> R.drawable.resize_fill
        4 -> R.drawable.resize_zoom
        else -> R.drawable.resize_fit
    }

    // The click passes no mode, so the listener alone picks the next one.
    IconButton(
        onClick = { playerActionListener.onChangeResizeMode() }
    ) {
        Icon(
            painter = painterResource(modeIcon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}
