/*
 * Shows the theme settings row, whose icon and value text both follow SettingsState.darkLightMode,
 * and opens mode selection through a shared flag. A remembered showMode flag is passed to
 * ModeSetting, which is composed before the row. Tapping the row sets that same flag to true, so
 * the row never talks to ModeSetting directly. The row only reads the mode and never writes it.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.main.ModeSetting
import com.torrovia.videoui.state.SettingsState

@Composable
fun DarkModeRow() {
    // Held only in composition, so it starts false again whenever this row is newly composed.
    val showMode = remember {
        mutableStateOf(false)
    }

    ModeSetting(showMode)

    // Sizes in dp; pd is both the row padding and the gap between icon and title.
    val height = 56
    val pd = 8

    // 0 maps to follow-system and 1 to light, and every other value falls through to dark. The
    // text below uses the same mapping, so the icon and the label always agree.
    val leftIconId =
        when (SettingsState.darkLightMode) {
            0 -> R.drawable.auto_mode
            1 -> R.drawable.light_mode
            else -> R.drawable.dark_mode
        }

    val enableDarkMode =
        when (SettingsState.darkLightMode) {
            0 -> LangState.getString(R.string.follow_sys)
            1 -> LangState.getString(R.string.light_mode)
            else -> LangState.getString(R.string.dark_mode)
        }

    Row(
        modifier = Modifier
            .height(height.dp)
            .clickable {
                showMode.value = true
            }
            .padding(pd.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Icon(
            imageVector = ImageVector.vectorResource(leftIconId),
            contentDescription = "",
            modifier = Modifier.size(24.dp),
        )

        Spacer(modifier = Modifier.width(pd.dp))

        // Weight 1f gives the title all leftover width, pushing the mode text and the arrow to the
        // end of the row.
        Text(
            text = LangState.getString(R.string.theme),
            modifier = Modifier
                .weight(1f)
        )

        Text(
            text = enableDarkMode,
            color = MaterialTheme.colorScheme.primary
        )

        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "",
        )

    }
}
