/*
 * Emits the radar section, a localized header and then the radar row, into whatever layout the
 * caller provides.
 */
package com.torrovia.videoui.setting.radar

import androidx.compose.runtime.Composable

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.Header

@Composable
fun RadarSettingColumn() {
    Header(LangState.getString(R.string.radar))
    RadarRow()
}
