/*
 * Lets the user import a subtitle document through the system OpenDocument picker and makes it the
 * current subtitle. Tapping the row or its folder button launches the picker with
 * importSubsMimeTypes. The result callback copies the chosen Uri into app storage through
 * playerModel, copies that file into the common subtitles through SubsRepository, sets it as
 * current and shows a toast naming it.
 */
package com.torrovia.videolib.components.exoplayer

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.player.PlayerModel

@Composable
fun LazyItemScope.ImportSubsRow(playerModel: PlayerModel) {
    val onResult = remember(playerModel) {
        { uri: Uri? ->
            if (uri != null) {
                RR.i("用户选择了字幕:$uri")
                val file = playerModel.copySubtitleToApp(uri, false)
                // The import goes on only if the copy gave back a file that exists on disk;
                // otherwise the pick is dropped with no message.
                if (file != null && file.exists()) {
                    SubsRepository.copyToCommonSubs(file)
                    playerModel.setCurrentSubs(file)
                    SysKit.toast(
                        LangState.getString(
                            R.string.subtitle_selected_with_param,
                            file.name
                        )
                    )
                }
            }
        }
    }

    // The launcher is registered during composition, before any click can call launch, and it
    // delivers the picked Uri to onResult.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = onResult
    )
    // Keyed on launcher so the row click and the icon button share one stable lambda.
    val onOpen = remember(launcher) {
        { launcher.launch(importSubsMimeTypes) }
    }
    Row(
        modifier = Modifier
            .clickable { onOpen() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = LangState.getString(R.string.import_subtitles),
            modifier = Modifier.weight(1f)
        )
        val context = LocalContext.current
        IconButton(onClick = onOpen) {
            Icon(
                imageVector = Icons.Default.FolderOpen,
                contentDescription = LangState.getString(R.string.import_subtitles),
                tint = LocalContentColor.current
            )
        }
    }
}
