/*
 * Renders the overflow menu of the downloading screen's top bar, offering a max-tasks choice, a
 * Wi-Fi-only toggle, start, pause and delete for all tasks, and the download history page. The
 * caller's isShow flag controls whether the menu is composed, and almost every item sets it back
 * to false after acting. Pause-all and delete-all run through ioLaunch, and delete-all waits for a
 * confirm dialog first.
 */
package com.torrovia.videolib.components.downloading.menu

import androidx.activity.compose.LocalActivity
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource

import com.torrovia.video.R
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.components.options.MaxDownloadTaskChoice
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.main.Page

/**
 * The caller owns isShow and sets it to true to open the menu. This function only ever sets it to
 * false.
 */
@Composable
fun DownloadingTopBarMenu(isShow: MutableState<Boolean>) {

    // This dialog is composed outside the isShow branch, so it stays on screen after its menu item
    // closes the menu.
    val isShowMaxTasksChoice = remember { mutableStateOf(false) }

    MaxDownloadTaskChoice(isShowMaxTasksChoice)

    if (isShow.value) {

        val activity = LocalActivity.current

        val canAddNewTask by DownloadController.canAddNewTask.collectAsState()

        // Inside this branch isShow is already true, so canAddNewTask alone decides the result.
        // When it is false, the menu stays collapsed even though isShow remains true.
        val showMenu = isShow.value && canAddNewTask

        DropdownMenu(
            expanded = showMenu,
            onDismissRequest = {
                isShow.value = false
            }
        ) {

            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.max_downloads)) },
                onClick = {
                    isShowMaxTasksChoice.value = true
                    isShow.value = false
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_downloading), contentDescription = "") }
            )

            // Passes the inverse of the stored preference, so a current value of true is sent as
            // false.
            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.just_wifi)) },
                onClick = {
                    DownloadController.onJustWifiDownloadChange(!OptionsGet.justWifiDownload)
                    isShow.value = false
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_wifi), contentDescription = "") }
            )

            val downloadList = DownloadingData.downloadingList.collectAsState()

            // Start, pause and delete are disabled when no downloads are listed. Max-downloads,
            // Wi-Fi and history stay enabled.
            val isDownloadListNoEmpty = downloadList.value.isNotEmpty()

            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.start_all)) },
                onClick = {
                    DownloadController.startAllForUser()
                    isShow.value = false
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_start), contentDescription = "") },
                enabled = isDownloadListNoEmpty
            )

            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.pause_all)) },
                onClick = {

                    ioLaunch {
                        // Unlike startAllForUser, which is called directly from the click, this
                        // call runs in ioLaunch. The menu closes without waiting for it to finish.
                        DownloadController.pauseAllForUser()
                    }

                    isShow.value = false
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_pause), contentDescription = "") },
                enabled = isDownloadListNoEmpty
            )

            val delConfirmDialog = remember { mutableStateOf(false) }

            // This dialog lives inside the menu's content. The delete item leaves isShow true so
            // the dialog stays composed. Cancel and confirm each close the menu, which removes the
            // dialog along with it.
            ConfirmCommon(
                delConfirmDialog,
                LangState.getString(R.string.delete_all),
                LangState.getString(R.string.del),
                onCancel = {
                    isShow.value = false
                }, onConfirm = {
                    isShow.value = false
                    ioLaunch {
                        // Launched only after the user confirms, and after the menu has already
                        // been closed.
                        DownloadController.delAllForUser()
                    }
                }
            )

            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.del_all)) },
                onClick = {
                    delConfirmDialog.value = true
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_del), contentDescription = "") },
                enabled = isDownloadListNoEmpty
            )


            // If no activity is available, no page opens, but the menu still closes.
            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.download_history)) },
                onClick = {
                    activity?.let {
                        // The page opens in ComposeActivity; MainState's stack stays on Home.
                        ComposeActivity.toPage(it, Page.DownloadingHistory)
                    }

                    isShow.value = false
                },
                leadingIcon = { Icon(painter = painterResource(id = R.drawable.ic_history), contentDescription = "") }
            )

        }
    }


}
