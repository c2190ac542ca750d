/*
 * Shows a dropdown menu item that lets the user pick an image and import it. The click sends an
 * image ACTION_PICK intent through a launcher that is registered during composition. A returned
 * URI closes the menu through isShow and starts ImageImport.import_ via ioLaunch. The result is
 * then shown as a success or failure toast inside withMain.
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
import com.torrovia.videolib.media_kit.import_.ImageImport

@Composable
fun ImportImageMenu(
    isShow: MutableState<Boolean>,
) {
    val contract = ActivityResultContracts.StartActivityForResult()
    // The launcher is remembered during composition, so it is registered before the click handler
    // calls launch.
    val launcher = rememberLauncherForActivityResult(contract) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the picker is cancelled or gives an empty result, isShow is left unchanged and no
            // import runs.
            result.data?.data ?.let { uri ->
                isShow.value = false
                ioLaunch {
                    // Each successful pick starts its own import, and the returned Boolean picks
                    // the toast text.
                    val success = ImageImport.import_(uri, null)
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
            Text(text = stringResource(id = R.string.import_image))
        },
        onClick = {
            val intent = Intent(
                Intent.ACTION_PICK,
            ).apply {
                // Only image MIME types are offered by the picker.
                type = "image/*"
            }
            launcher.launch(intent)
        },
        leadingIcon = {
            Icon(
                painter = painterResource(id = R.drawable.ic_menu_image_return),
                contentDescription = "import image menu item",
                tint = MaterialTheme.colorScheme.primary
            )
        },
    )
}
