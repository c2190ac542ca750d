/*
 * Shows the downloading-history page's dropdown menu while isShow is true, with a delete-all item
 * and an item that turns download history saving off or on. Delete-all and turning history off
 * each open a ConfirmCommon dialog driven by its own remembered Boolean, and that dialog's
 * onConfirm does the work and closes the menu. Turning history on skips confirmation and hands the
 * work to the caller's onEnableHistory.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun DownloadingHistoryPageMenu(isShow: MutableState<Boolean>, onEnableHistory: () -> Unit) {
    if (isShow.value) {
        // Remembered inside the isShow branch, so it leaves composition when the menu closes and a
        // reopened menu starts with the dialog hidden.
        val confirmDel = remember { mutableStateOf(false) }
        ConfirmCommon(
            show = confirmDel,
            title = LangState.getString(R.string.delete_all),
            desc = LangState.getString(R.string.confirm_del),
            onCancel = {},
            onConfirm = remember(isShow) {
                {
                    isShow.value = false
                    // The menu closes at once while the bulk delete runs on an IO coroutine, so
                    // closing never waits for the delete.
                    ioLaunch { VideoRepository.setStatusHistoryDelAll() }
                }
            }
        )

        // expanded is fixed at true because the outer isShow check already gates the menu, and
        // dismissing clears isShow to remove it.
        DropdownMenu(expanded = true, onDismissRequest = remember(isShow) {{isShow.value = false}}) {
            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.delete_all)) },
                onClick = remember { {confirmDel.value = true} },
                leadingIcon = {MyIcon(R.drawable.delete, null)}
            )

            // Read during composition and picks which toggle item appears.
            if (OptionsGet.isSaveDownloadHistory) {
                val confirmDisableHistory = remember { mutableStateOf(false) }
                ConfirmCommon(
                    show = confirmDisableHistory,
                    title = LangState.getString(R.string.disable_download_history),
                    desc = LangState.getString(R.string.disable_download_history_warning),
                    onCancel = {},
                    onConfirm = remember(isShow) {
                        {
                            // The in-memory flag and the stored preference are both set so they
                            // agree.
                            OptionsGet.isSaveDownloadHistory = false
                            OptionsPref.setBoolean("is_save_download_history", false)
                            isShow.value = false
                        }
                    }
                )

                DropdownMenuItem(
                    text = { Text(LangState.getString(R.string.disable_download_history)) },
                    onClick = remember { {confirmDisableHistory.value = true} },
                    leadingIcon = {MyIcon(R.drawable.close, null)}
                )
            } else {
                DropdownMenuItem(
                    text = { Text(LangState.getString(R.string.enable_download_history)) },
                    onClick = remember(onEnableHistory, isShow) {
                        {
                            // The enabling itself is left to the caller, and this only closes the
                            // menu afterwards.
                            onEnableHistory()
                            isShow.value = false
                        }
                    },
                    leadingIcon = {MyIcon(R.drawable.book, null)}
                )
            }
        }
    }
}
