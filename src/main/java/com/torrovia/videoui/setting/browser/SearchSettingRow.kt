/*
 * Builds one settings row: a search icon, a localized label and a switch bound to the
 * search-history option. The label is worded as a negative, so the switch shows the opposite of
 * OptionsGet.isSaveSearchHistory and writes the opposite back through enableSaveSearchHistory.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

@Composable
fun SearchSettingRow() {
    Row(
        Modifier
            .padding(8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "search",
            Modifier.size(24.dp)
        )

        // The 8dp gap keeps the label off the 24dp icon.
        Spacer(Modifier.width(8.dp))
        Text(LangState.getString(R.string.do_not_save_search_history))
        // The weighted spacer takes all width the Row has left after the other children, so the
        // switch is pushed to the right edge.
        Spacer(Modifier.weight(1F))
        //仍是反选
        Switch(checked = !OptionsGet.isSaveSearchHistory,
            onCheckedChange = {
                OptionsGet.enableSaveSearchHistory(!it)
            })
    }
}
