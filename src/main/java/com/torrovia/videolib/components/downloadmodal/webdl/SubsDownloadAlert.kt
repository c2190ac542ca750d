/*
 * Shows a confirmation dialog for a detected subtitle file while the caller's isShow flag is true.
 * The dialog displays the file's name, size and URL. Confirming closes the dialog and starts a
 * background download. When the download returns, a toast reports the result, and a successful
 * file is added to SubsRepository.
 */
package com.torrovia.videolib.components.downloadmodal.webdl

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.common.CommonSubsDownloader
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.ext.toFileSizeStr

/**
 * isShow is shared with the caller: the caller sets it to true to open the dialog, and every close
 * path here sets it back to false.
 */
@Composable
fun SubsDownloadAlert(
    isShow: MutableState<Boolean>,
    subsDownloadInfo: SubsDownloadInfo
) {
    // When the flag is false, nothing is composed, so the dialog leaves the screen on the next
    // recomposition.
    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        isShow.value = false
                        com.torrovia.videolib.kit.SysKit.toast(LangState.getString(R.string.added_to_download))
                        com.torrovia.videolib.kit.ioLaunch {
                            // This runs inside the ioLaunch block, after the dialog has already
                            // closed; a null result is treated as a failed download.
                            val file = CommonSubsDownloader.downloadSubs(
                                url = subsDownloadInfo.url,
                                fileName = subsDownloadInfo.fileName
                            )
                            if (file == null) {
                                // Toasts are wrapped in withMain so they are shown from the main
                                // context rather than the background block.
                                com.torrovia.videolib.kit.withMain {
                                    com.torrovia.videolib.kit.SysKit.toast(LangState.getString(R.string.subtitle_download_failed))
                                }
                            } else {
                                com.torrovia.videolib.kit.withMain {
                                    com.torrovia.videolib.kit.SysKit.toast(LangState.getString(R.string.download_complete_s, subsDownloadInfo.fileName))
                                }
                                // The file is registered only after the completion toast, and
                                // outside withMain.
                                SubsRepository.addSubs(file)
                            }
                        }
                    },
                    content = {
                        Text(text = LangState.getString(R.string.download_now))
                    }
                )
            },
            dismissButton = {
                Button(
                    onClick = { isShow.value = false },
                    content = { Text(text = LangState.getString(R.string.cancel)) }
                )
            },
            title = { Text(text = LangState.getString(R.string.subtitle_file_detected)) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // The leading space indents each detail line slightly from the dialog edge.
                    Text(" ${subsDownloadInfo.fileName}")
                    Text(
                        text = " ${subsDownloadInfo.contentLength.toFileSizeStr()}",
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The Column scrolls, so a long URL stays reachable; it uses 12sp text to keep
                    // it visually secondary.
                    Text(" ${subsDownloadInfo.url}", fontSize = 12.sp)
                }
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        )
    }
}
