/*
 * Lists one switch row per video type, each bound to that type's auto-convert-to-MP4 option in
 * OptionsGet, with a Line() call placed before every row after the first.
 */
package com.torrovia.videoui.setting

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

import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.pref.OptionsGet

@Composable
fun AutoConvertMp4Row() {
    // Only the HLS and DASH rows pass a label; the others pass null, so the row uses the type's
    // own name.
    VideoTypeRow(VideoType.M3u8, "m3u8(hls)")

    Line()
    VideoTypeRow(VideoType.Mpd, "mpd(dash)")

    Line()
    VideoTypeRow(VideoType.Webm, null)

    Line()
    VideoTypeRow(VideoType.Mkv, null)

    Line()
    VideoTypeRow(VideoType.Mov, null)

    Line()
    VideoTypeRow(VideoType.Ogg, null)

    Line()
    VideoTypeRow(VideoType.Flv, null)

    Line()
    VideoTypeRow(VideoType.Avi, null)

    Line()
    VideoTypeRow(VideoType.Asf, null)

    Line()
    VideoTypeRow(VideoType.F_3gp, null)

    Line()
    VideoTypeRow(VideoType.Wmv, null)
}

@Composable
private fun VideoTypeRow(type: VideoType, name: String?) {
    Row(
        Modifier
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Read from OptionsGet only when the row first enters composition, so later changes to the
        // stored option made elsewhere do not show here.
        val state = remember {
            mutableStateOf(OptionsGet.isAutoConvertToMp4(type))
        }

        // A given label wins over type.toName() and is upper-cased, so "m3u8(hls)" shows as
        // "M3U8(HLS)".
        Text(
            (name ?: type.toName()).uppercase(),
            modifier = Modifier
                .weight(1f)
        )

        // Sets local state so the switch redraws, then stores the same value for this type.
        Switch(checked = state.value, onCheckedChange = {
            state.value = it
            OptionsGet.setAutoConvertToMp4(type, it)
        })
    }
}
