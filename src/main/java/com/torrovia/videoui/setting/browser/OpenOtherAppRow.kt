/*
 * Shows a settings row whose switch controls whether the browser may open other apps. Each change
 * is written in two places: the OptionsGet field that the switch reads, and OptionsPref under
 * "allow_open_other_app".
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun OpenOtherAppRow() {
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the label take the width that the switch leaves free, so the switch stays
        // at the end of the row.
        Text(
            LangState.getString(R.string.allow_open_other_apps),
            modifier = Modifier.weight(1f)
        )
        Switch(OptionsGet.allowBrowserOpenOtherApp, {
            OptionsGet.apply { this.allowBrowserOpenOtherApp = it }
            OptionsPref.setBoolean("allow_open_other_app", it)
        })
    }
}
