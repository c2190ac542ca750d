/*
 * Shows a dialog for choosing where an export goes, opening on the last saved location index and
 * on a folder Uri stored separately for audio, image and other media. Confirming runs
 * startOnSelected at once, except for index 2 when SysKit reports that album permissions are
 * missing: it then requests SysKit.REQUIRED_PERMISSIONS first and goes on only if every one is
 * granted. startOnSelected hides the dialog, writes the choice and folder back to OptionsGet, then
 * passes both to onSelected.
 */
package com.torrovia.videolib.components.downloaded

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloadmodal.OutAppChoice
import com.torrovia.videolib.components.downloadmodal.SystemMediaChoice
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun ExportLocationChoice(
    isShow: MutableState<Boolean>,
    extraText: String?,
    mediaType: MediaTypeEnum?,
    onSelected: (DownloadLocation, Uri?) -> Unit
) {
    if (isShow.value) {
        // The block leaves composition when isShow turns false, so each new showing reads the
        // saved location again instead of keeping an unconfirmed pick.
        val index = remember { mutableIntStateOf(OptionsGet.lastExportLocation.intValue) }
        // A null or any other media type uses the video folder.
        val outFolderUri = remember {
            when (mediaType) {
                MediaTypeEnum.Audio -> mutableStateOf(OptionsGet.lastUseUriAudio)
                MediaTypeEnum.Image -> mutableStateOf(OptionsGet.lastUseUriImage)
                else -> mutableStateOf(OptionsGet.lastUseUriVideo)
            }
        }

        fun startOnSelected() {
            isShow.value = false
            // Only index 1 sends a folder Uri. For example, choosing index 0 calls onSelected with
            // null even when a folder was set earlier.
            val uriValue = if (index.intValue == 1) outFolderUri.value else null
            // A null Uri is never saved, so the folder stored earlier for that media type is kept.
            if (index.intValue == 1 && uriValue != null) {
                when (mediaType) {
                    MediaTypeEnum.Audio -> OptionsGet.lastUseUriAudio = uriValue
                    MediaTypeEnum.Image -> OptionsGet.lastUseUriImage = uriValue
                    else -> OptionsGet.lastUseUriVideo = uriValue
                }
            }

            // The raw index is saved under this key, and OptionsGet is updated too, so the next
            // dialog opens on the same choice.
            OptionsPref.setInt("export_location_last_time", index.intValue)
            OptionsGet.lastExportLocation = DownloadLocation.fromIntValue(index.intValue)
            onSelected(DownloadLocation.fromIntValue(index.intValue), uriValue)
        }

        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestMultiplePermissions(),
            onResult = { permissions ->
                // An empty result counts as granted
                if (permissions.values.all { it }) {
                    startOnSelected()
                } else {
                    // On denial isShow is still true, so the dialog stays open and the user can
                    // pick another location.
                    SysKit.toast(LangState.getString(R.string.grant_file_permission))
                }
            }
        )

        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                Button(onClick = {
                    if (index.intValue == 2 && SysKit.needPermissionsAlbum()) {
                        // Index 2 is the only choice that may need a permission request before
                        // going on.
                        launcher.launch(SysKit.REQUIRED_PERMISSIONS)
                    } else {
                        startOnSelected()
                    }
                }) {
                    Text(LangState.getString(R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    isShow.value = false
                }) {
                    Text(LangState.getString(R.string.cancel))
                }
            },
            title = {
                Text(LangState.getString(R.string.storage_location))
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    extraText?.let { Text(it) }
                    // Both choice groups share the index state, so a pick in one of them clears
                    // the other.
                    OutAppChoice(index, outFolderUri)
                    SystemMediaChoice(index, mediaType)
                }
            }
        )
    }
}
