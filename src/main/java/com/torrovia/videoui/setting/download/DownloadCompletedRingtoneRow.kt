/*
 * Builds a settings row that turns the download-completed sound on or off. It reads a boolean
 * preference once into local Compose state, shows an icon and two lines of localized text, and
 * writes each switch change to both the state and the preference.
 */
package com.torrovia.videoui.setting.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun DownloadCompletedRingtoneRow() {
    Row(
        Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The preference is read only when this row first enters composition, with true when the
        // key is unset. Because of remember, a change made to the preference elsewhere shows here
        // only after the row leaves composition and comes back.
        val state = remember { mutableStateOf(OptionsPref.getBoolean("download_completed_is_ring_tone",true)) }
        val v = ImageVector.vectorResource(R.drawable.circle_notifications)
        Icon(
            imageVector = v,
            contentDescription = "",
            Modifier
                .size(24.dp)
        )
        Spacer(Modifier.size(8.dp))
        // The weighted column takes the width left over, so long text wraps instead of pushing the
        // switch out of the row.
        Column(
            Modifier.weight(1F),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(LangState.getString(R.string.play_sound_when_download_completes))
            Text(LangState.getString(R.string.sound_notification_affected_by_device_settings), fontSize = 12.sp)
        }

        // The local state is set first so the switch redraws at once. The same key as above is
        // then written, and both places must use the same string.
        Switch(checked = state.value,
            onCheckedChange = {
                state.value = it
                OptionsPref.setBoolean("download_completed_is_ring_tone",it)
            })
    }
}
