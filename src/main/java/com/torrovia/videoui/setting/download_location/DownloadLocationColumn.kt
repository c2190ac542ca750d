/*
 * Stacks the download-location settings under a localized header: video, image and audio rows, in
 * that order, separated by Line dividers.
 */
package com.torrovia.videoui.setting.download_location

import androidx.compose.runtime.Composable
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.Header
import com.torrovia.videoui.setting.Line

@Composable
fun DownloadLocationColumn() {
    Header(LangState.getString(R.string.download_location))
    DownloadVideoPosRow()
    Line()
    DownloadImagePosRow()
    Line()
    DownloadAudioPosRow()
}
