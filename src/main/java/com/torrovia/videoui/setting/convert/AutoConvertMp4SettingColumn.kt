/*
 * Emits a localized header and then the MP4 auto-convert row, with no container, so they stack
 * only inside the caller's layout.
 */
package com.torrovia.videoui.setting.convert

import androidx.compose.runtime.Composable

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.AutoConvertMp4Row
import com.torrovia.videoui.setting.Header

@Composable
fun AutoConvertMp4SettingColumn() {
    Header(LangState.getString(R.string.auto_convert_to_mp4))
    AutoConvertMp4Row()
}
