/*
 * Builds the download section of the settings screen. A header comes first, then an inline row
 * with a Wi-Fi-only switch, then five setting rows with a Line() between each pair. The composable
 * takes no parameters; every value it shows comes from LangState and OptionsGet.
 */
package com.torrovia.videoui.setting.download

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
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.setting.Header
import com.torrovia.videoui.setting.Line
import com.torrovia.videoui.setting.MaxDownloadTaskRow
import com.torrovia.videoui.setting.NotifyRow

@Composable
fun DownloadSettingColumn() {
    Header(LangState.getString(R.string.download_setting))
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            ImageVector.vectorResource(R.drawable.downloading),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.size(8.dp))
        // The weight(1f) makes the label take the leftover width, which pushes the switch to the
        // row's end edge.
        Text(
            LangState.getString(R.string.just_wifi_download),
            modifier = Modifier.weight(1f)
        )
        // The switch keeps no local state. It shows OptionsGet.justWifiDownload and passes each
        // new checked value to DownloadController.onJustWifiDownloadChange.
        Switch(OptionsGet.justWifiDownload, onCheckedChange = {
            DownloadController.onJustWifiDownloadChange(it)
        })
    }
    // A Line() goes only between rows, so there is none after the last row.
    Line()
    NotifyRow()
    Line()
    DownloadHistoryRow()
    Line()
    MaxDownloadTaskRow()
    Line()
    DownloadCompletedRingtoneRow()
    Line()
    DownloadCompletedVibrateRow()
}
