/*
 * Shows a dialog for choosing where downloaded media of one type are saved, and stores that choice
 * on confirm. Local state is seeded from the last-used location, folder and URI for the media
 * type. Three choice components edit a shared integer location plus the folder or URI. Everything
 * is written together only when confirm is pressed, while dismissing or cancelling just hides the
 * dialog.
 */
package com.torrovia.videoui.setting.download_location.choice

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.torrovia.video.R
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloadmodal.InAppChoice
import com.torrovia.videolib.components.downloadmodal.OutAppChoice
import com.torrovia.videolib.components.downloadmodal.SystemMediaChoice
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.main.Page

@Composable
fun DlVideoPosChoice(isShow: MutableState<Boolean>, mediaType: MediaTypeEnum) {
    // Nothing is composed while isShow is false, so the remembered state below is dropped whenever
    // the dialog closes and is reloaded from saved options when it reopens.
    if (isShow.value) {
        val activity = LocalActivity.current

        val downloadPos = remember { mutableStateOf(
            OptionsGet.getLastUseLocationFor(mediaType)
        ) }
        // The location is mirrored into an int state because the choice components share and edit
        // this one int; downloadPos itself is not updated afterwards.
        val downloadPosInt = remember { mutableIntStateOf(downloadPos.value.intValue) }

        val folder = remember { mutableStateOf(
            OptionsGet.getLastUseFolderFor(mediaType)
        ) }
        val outFolderUri = remember { mutableStateOf(
            OptionsGet.getLastUseUriFor(mediaType)
        ) }

        // As an expression without else, this when must cover every MediaTypeEnum value.
        val title = when(mediaType) {
            MediaTypeEnum.Video -> LangState.getString(R.string.video_download_location_title)
            MediaTypeEnum.Audio -> LangState.getString(R.string.audio_download_location_title)
            MediaTypeEnum.Image -> LangState.getString(R.string.image_download_location_title)
        }

        AlertDialog(
            onDismissRequest = remember(isShow) { {
                isShow.value = false
            } },
            confirmButton = {
                Button(onClick = remember(mediaType, isShow) { {
                    // The edited int is converted back to a DownloadLocation, then location, URI
                    // and folder are saved in one call.
                    val location = DownloadLocation.fromIntValue(downloadPosInt.intValue)
                    RR.i("下载位置"+location.intValue.toString())
                    RR.i("下载文件夹"+folder.value)
                    RR.i("下载文件夹Uri"+outFolderUri.value)
                    OptionsGet.saveLocationAll(
                        mediaType, location, outFolderUri.value, folder.value
                    )
                    isShow.value = false
                } }) {
                    Text(LangState.getString(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = remember(isShow) { {
                    isShow.value = false
                } }) {
                    Text(LangState.getString(R.string.cancel))
                }
            },
            title = { Text(title) },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // LocalActivity can be null, in which case this button does nothing.
                    TextButton(onClick = {
                        if (activity != null) ComposeActivity.toPage(activity, Page.DownloadPosGuide)
                    }) {
                        // Angle brackets are stripped from the guide text before it is shown.
                        Text(LangState.getString(R.string.guide_download_path_set).replace("<", "").replace(">", ""))
                    }

                    // Each choice reads and writes downloadPosInt, so picking one decides which
                    // location confirm saves; InAppChoice also edits folder, and OutAppChoice
                    // edits outFolderUri.
                    InAppChoice(state = downloadPosInt, folder = folder)
                    OutAppChoice(state = downloadPosInt, outFolderUri = outFolderUri)
                    SystemMediaChoice(
                        state = downloadPosInt,
                        mediaType = mediaType,
                    )
                }
            },
        )
    }
}
