/*
 * Shows a settings row with a switch for restoring the last tabs, stored in OptionsPref under
 * "resume_tab". The switch reads a remembered local state, and each toggle updates both that
 * state, which redraws the switch, and the preference.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun ResumeTabRow() {
    // The preference is read only when the row enters composition, with true passed as the
    // fallback value. Later changes to the preference made elsewhere are not seen while the row
    // stays composed.
    val state = remember {
        mutableStateOf(OptionsPref.getBoolean("resume_tab", true))
    }
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            LangState.getString(R.string.restore_last_tabs),
            modifier = Modifier.weight(1f)
        )
        Switch(state.value, onCheckedChange = {
            state.value = it
            OptionsPref.setBoolean("resume_tab", it)
        })

    }
}
