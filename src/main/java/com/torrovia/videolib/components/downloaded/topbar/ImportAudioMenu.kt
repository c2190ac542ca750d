/*
 * Shows a dropdown menu item that opens the system picker for audio and imports the picked file.
 * Clicking it sends an ACTION_PICK intent through a launcher that is registered during
 * composition. When the picker returns a URI, the callback hides the menu through the shared
 * isShow state and hands the import to ioLaunch. The Boolean result is then reported as a toast
 * inside withMain.
 */
package com.torrovia.videolib.components.downloaded.topbar

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.import_.AudioImport

@Composable
fun ImportAudioMenu(
    isShow: MutableState<Boolean>,
) {
    val contract = ActivityResultContracts.StartActivityForResult()
    // The launcher has to be created in composition, not inside onClick, so that it is registered
    // before launch is called and stays the same across recompositions.
    val launcher = rememberLauncherForActivityResult(contract) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the picker is cancelled or returns no data URI, nothing happens and the menu
            // stays open.
            result.data?.data ?.let { uri ->
                isShow.value = false
                ioLaunch {
                    // The Boolean returned by import_ is the only thing that decides which of the
                    // two toast messages is shown.
                    val success = AudioImport.import_(uri, null)
                    withMain {
                        if (success) {
                            SysKit.toast(LangState.getString(R.string.import_success))
                        } else {
                            SysKit.toast(LangState.getString(R.string.import_fail))
                        }
                    }
                }
            }
        }
    }

    DropdownMenuItem(
        text = {
            Text(text = stringResource(id = R.string.import_audio))
        },
        onClick = {
            val intent = Intent(
                Intent.ACTION_PICK,
            ).apply {
                type = "audio/*"
            }
            try {
                // launch can throw, for example when no activity handles the intent, and that case
                // shows the unknown-error toast.
                launcher.launch(intent)
            } catch (_: Exception) {
                SysKit.toast(LangState.getString(R.string.unknown_err))
            }
        },
        leadingIcon = {
            Icon(
                painter = painterResource(id = R.drawable.ic_menu_audio_return),
                contentDescription = "import audio menu item",
                tint = MaterialTheme.colorScheme.primary
            )
        },
    )
}
