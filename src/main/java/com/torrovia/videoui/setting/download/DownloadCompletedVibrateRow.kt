/*
 * A settings row whose switch stores, in OptionsPref, whether the phone vibrates when a download
 * completes.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref

/**
 * 下载完成时振动；与铃声行同样读写偏好（下载完成事件读 "download_completed_is_vibrate"，默认关）
 */
@Composable
fun DownloadCompletedVibrateRow() {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The preference is read once when the row first composes; afterwards the local state
        // drives the switch, so a change made elsewhere shows only after the row is recreated.
        val state = remember { mutableStateOf(OptionsPref.getBoolean("download_completed_is_vibrate", false)) }
        Icon(ImageVector.vectorResource(R.drawable.vibration), "", Modifier.size(24.dp))
        Spacer(Modifier.size(8.dp))
        Text(LangState.getString(R.string.vibrate_when_download_completes), Modifier.weight(1f))
        // Both the local state and the preference are written. The state flips the switch on
        // screen right away, and the preference is what other code reads.
        Switch(checked = state.value, onCheckedChange = {
            state.value = it
            OptionsPref.setBoolean("download_completed_is_vibrate", it)
        })
    }
}
