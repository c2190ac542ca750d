/*
 * Shows a semi-transparent dropdown of seven fixed playback speeds, open while the view model's
 * isShowSpeedChoice flag is true. Tapping an item passes its speed to the caller's callback and
 * then clears that flag, which closes the menu. Dismissing the menu clears the flag as well.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.player.PlayerViewModel

@Composable
fun SpeedChoice(
    viewModel: PlayerViewModel,
    onSpeedChange: (Float) -> Unit
) {
    // The menu is open exactly while this flag is true.
    val showSpeedChoice = viewModel.isShowSpeedChoice
    DropdownMenu(
        expanded = showSpeedChoice,
        onDismissRequest = { viewModel.isShowSpeedChoice = false },
        modifier = Modifier.alpha(0.7f)
    ) {
        // Items are listed from fastest to slowest.
        SpeedItem(3f, viewModel, onSpeedChange)
        SpeedItem(2f, viewModel, onSpeedChange)
        SpeedItem(1.5f, viewModel, onSpeedChange)
        SpeedItem(1.25f, viewModel, onSpeedChange)
        SpeedItem(1f, viewModel, onSpeedChange)
        SpeedItem(0.75f, viewModel, onSpeedChange)
        SpeedItem(0.5f, viewModel, onSpeedChange)
    }
}

@Composable
private fun SpeedItem(
    speed: Float,
    model: PlayerViewModel,
    onSpeedChange: (Float) -> Unit
) {
    // Only the 1x entry gets a suffix. Float formatting gives labels such as "1.0X(…)" for 1f and
    // "1.5X" for 1.5f.
    val defaultText = if (speed == 1f) {
        "(${LangState.getString(R.string.default_str)})"
    } else {
        ""
    }
    
    // Keyed on speed, callback and model, so the same lambda is reused across recompositions until
    // one of them changes.
    val onClick = remember(speed, onSpeedChange, model) {
        {
            // The callback runs before the flag is cleared.
            onSpeedChange(speed)
            model.isShowSpeedChoice = false
        }
    }

    DropdownMenuItem(
        text = {
            Text(
                text = "${speed}X$defaultText",
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        },
        onClick = onClick
    )
}
