/*
 * Compose dialogs for choosing and managing subtitle files for a PlayerModel. Each composable is
 * driven by a caller-owned MutableState<Boolean>: it composes nothing while the flag is false, and
 * it sets the flag to false on dismiss. SubsManage lists online subtitles from SubsRepository's
 * flow and the imported files of the current VideoState, and holds the controller open while the
 * dialog is showing. SelectedSubs lists the same online files and passes the chosen File to its
 * callback. DelMenu offers a single delete action.
 */
package com.torrovia.videolib.components.exoplayer

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerModel
import java.io.File

/**
 * MIME types for subtitle formats, with the file extension noted for two of them.
 */
var importSubsMimeTypes = arrayOf(
    "application/x-subrip",
    "text/vtt",//.vtt
    "text/x-ssa",//.ass
    "application/ttml+xml",
    "application/x-quicktime-tx3g",
    "application/cea-608",
    "application/cea-708",
    "application/x-mp4-vtt",
    "application/vobsub",
    "application/pgs",
)

@Composable
fun SubsManage(
    isShow: MutableState<Boolean>,
    playerModel: PlayerModel
) {
    // Because this return comes before any composable call, hiding the dialog also removes the
    // DisposableEffect below, so its dispose result runs on close.
    if (!isShow.value) {
        return
    }

    AlertDialog(
        onDismissRequest = { isShow.value = false },
        confirmButton = {
            // 没用
        },
        text = {
            val videoState = remember {
                // The cast runs once while the dialog stays open; a play item that is not a
                // VideoState gives null, which hides the local-file section.
                playerModel.playItem.item as? VideoState
            }
            val subsOnline by SubsRepository.subsList.collectAsState()
            val subsLocal = videoState?.importSubs?.collectAsState()?.value ?: emptyList()
            val activity = LocalActivity.current
            LazyColumn {
                item {
                    subsItemHeader(playerModel)
                }
                // The header is always shown, but the online list, footer and local files appear
                // only when playerModel.isShowSubs is true.
                if (playerModel.isShowSubs) {
                    if (subsOnline.isNotEmpty()) {
                        item {
                            // The whole online list is one lazy item rather than one item per
                            // file.
                            subsItemList(playerModel, subsOnline)
                        }
                    }
                    item {
                        subsItemFooter(playerModel)
                    }
                    if (videoState != null) {
                        if (subsLocal.isNotEmpty()) {
                            item {
                                subsLocalTitle()
                            }
                        }
                        // LazyColumn keys must be unique, so two files with the same absolute path
                        // would make it throw.
                        items(
                            items = subsLocal,
                            key = { it.absolutePath }
                        ) {
                            // The cast throws if LocalActivity.current is null.
                            SubsItem(it, videoState, playerModel, activity as Activity)
                        }
                    }
                }
            }
        }
    )
    DisposableEffect(Unit) {
        // Keep the controller visible while the dialog is open
        playerModel.reSetHideControllerTime(3600000L)
        // As the block's last expression, this call's result becomes the dispose handler.
        HideControllerTimeReset(playerModel)
    }
}

@Composable
fun SelectedSubs(
    isShow: MutableState<Boolean>,
    onSelected: (File) -> Unit
) {
    if (!isShow.value) {
        return
    }
    val subsOnline by SubsRepository.subsList.collectAsState()
    val activity = LocalActivity.current
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        confirmButton = {
            // 没用
        },
        title = {
        },
        text = {
            LazyColumn(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // An empty repository list leaves the dialog body blank.
                items(
                    items = subsOnline,
                    key = { it.absolutePath }
                ) {
                    SelectedSubsItem(it, onSelected, activity)
                }
            }
        }
    )
}

@Composable
internal fun DelMenu(
    isShow: MutableState<Boolean>,
    onDel: () -> Unit
) {
    // onClick does not clear isShow, so the menu closes only through onDismissRequest or through
    // whatever onDel does.
    if (!isShow.value) return
    DropdownMenu(
        expanded = isShow.value,
        onDismissRequest = { isShow.value = false },
        content = {
            DropdownMenuItem(
                text = { Text(text = "删除") },
                onClick = { onDel() }
            )
        }
    )
}
