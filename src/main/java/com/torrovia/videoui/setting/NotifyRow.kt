/*
 * Builds a settings row with a switch that turns showing download details on or off. The switch
 * position is read from OptionsGet.showDownloadDetails. Each toggle writes the new value both to
 * that field and to OptionsPref under the "show_download_details" key, so the two stay in step.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

//显示下载详情
@Composable
fun NotifyRow() {
    Row(
        modifier = Modifier.Companion
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.notifications_ok),
            contentDescription = "",
            modifier = Modifier.Companion
                .size(24.dp)
        )
        Spacer(Modifier.Companion.size(8.dp))
        // weight(1f) lets the label fill the remaining width, so the switch sits at the row's
        // right edge.
        Text(
            text = LangState.getString(R.string.show_download_detail),
            modifier = Modifier.Companion
                .weight(1f)
        )

        Switch(
            checked = OptionsGet.showDownloadDetails,
            onCheckedChange = { it ->
                OptionsGet.showDownloadDetails = it
                OptionsPref.setBoolean(
                    "show_download_details",
                    it
                )
            }
        )
    }
}
