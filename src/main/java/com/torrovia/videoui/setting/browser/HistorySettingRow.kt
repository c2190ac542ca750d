/*
 * Shows a switch whose checked state is the inverse of OptionsGet.isSaveBrowserHistory, because
 * the label asks not to save history. Toggling writes the inverse back through
 * enableSaveBrowserHistory.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

@Composable
fun HistorySettingRow() {
    Row(
        modifier = Modifier.padding(8.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ){
        Icon(painter = painterResource(R.drawable.history), contentDescription = "HISTORY", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = LangState.getString(R.string.do_not_save_browsing_history))
        // The weighted spacer takes the remaining width, so the switch sits at the trailing edge.
        Spacer(Modifier.weight(1f))
        // For example, if saving is on, the switch shows unchecked. Turning it on passes it =
        // true, which calls enableSaveBrowserHistory(false).
        Switch(checked = !OptionsGet.isSaveBrowserHistory, onCheckedChange = { OptionsGet.enableSaveBrowserHistory(!it) })
    }
}
