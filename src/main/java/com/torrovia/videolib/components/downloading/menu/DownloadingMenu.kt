/*
 * Shows the dropdown of actions for one download item; it opens only when the caller's
 * expandedMenu flag is true and DownloadController.canAddNewTask currently emits true. Which
 * entries appear depends on the task's state: copy-path always appears, play-cache only for in-app
 * tasks, the pause, delete, restart and priority entries follow the stopFlag states, and the link
 * entries show only for a FoundItem. Dialog entries flip a local remembered flag, while direct
 * actions call DownloadingAction and then clear the shared expandedMenu that the caller owns.
 */
package com.torrovia.videolib.components.downloading.menu

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.components.options.PriorityAlertDialog
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.FoundItem
import com.torrovia.videolib.data.user_action.downloading.DownloadingAction

@Composable
fun DownloadingItemMenu(
    expandedMenu: MutableState<Boolean>,
    downloadItem: DownloadItem,
    canVisit:Boolean=true
){
    val dlTask = downloadItem.downloadingTask
    // Collected as Compose state, so a change in the controller's flag recomposes the menu and can
    // open or hide it without expandedMenu changing.
    val canAddNewTask by DownloadController.canAddNewTask.collectAsState()
    // 只有当 "我要展开(请求)" 且 "系统允许(条件)" 时，才真正展开 UI
    // canAddNewTask 变 true 后，UI 才会响应 expandedMenu.value 的 true
    val menuExpanded = expandedMenu.value && canAddNewTask
    // Dismissing clears only the request flag, so the menu stays shut even after canAddNewTask
    // becomes true again.
    DropdownMenu(expanded = menuExpanded, onDismissRequest = { expandedMenu.value = false }) {
        //-------------复制文件路径--------
        val showDialog1= remember { mutableStateOf(false) }
        // onClick only raises showDialog1; the flag is passed to DownloadingMenuLabel1, and
        // nothing else in this function reads it.
        DropdownMenuItem(
            text = { DownloadingMenuLabel1(showDialog1, dlTask, downloadItem, expandedMenu) },
            onClick = {
                showDialog1.value = true
            },
            leadingIcon = { DownloadingMenuIcon1() }
        )
        // Entry exists only for tasks stored with DownloadLocation.InApp.
        if (dlTask.downloadLocation == DownloadLocation.InApp) {
            //---------播放缓存---------
            val showDialog2 = remember { mutableStateOf(false) }
            DropdownMenuItem(
                text = { DownloadingMenuLabel2(showDialog2, dlTask, downloadItem) },
                onClick = { showDialog2.value = true },
                leadingIcon = { DownloadingMenuIcon2() }
            )
        }
        // The stopFlag values are read during composition, so each entry appears or disappears
        // when its state changes; pause and delete are checked separately and may both show.
        if (dlTask.stopFlag.canStop.value) {
            // -------暂停--------------
            val onClick_pause = remember(downloadItem, expandedMenu) {
                {
                    DownloadingAction.onPause(downloadItem)
                    // Cleared after the action so the menu closes once the item has been handled.
                    expandedMenu.value=false
                }
            }
            DropdownMenuItem(
                text = { DownloadingMenuLabel3() },
                onClick = onClick_pause,
                leadingIcon = { DownloadingMenuIcon3() }
            )
        }
        //-----------删除不与暂停冲突-----------
        if (dlTask.stopFlag.canDelFromDownloading.value) {
            val onClick_del = remember(downloadItem, expandedMenu) {
                {
                    DownloadingAction.onDel(downloadItem)
                    expandedMenu.value=false

                }
            }
            DropdownMenuItem(
                text = { DownloadingMenuLabel4() },
                onClick = onClick_del,
                leadingIcon = { DownloadingMenuIcon4() }
            )
        }
        //---------从头入队---------
        if (dlTask.stopFlag.canStart.value){
            val onClick_reAdd = remember(downloadItem, expandedMenu) {
                {
                    DownloadingAction.onStart(downloadItem)
                    expandedMenu.value=false
                }
            }
            DropdownMenuItem(
                text = { DownloadingMenuLabel5(dlTask) },
                onClick = onClick_reAdd,
                leadingIcon = { DownloadingMenuIcon5() }
            )
        }
        //--------修改优先级-----------
        if (dlTask.stopFlag.canChangePriority.value){
            val showDialog4= remember { mutableStateOf(false) }
            // Composed together with the entry and given expandedMenu as well, and it is driven by
            // showDialog4.
            PriorityAlertDialog(downloadItem,showDialog4,expandedMenu)
            DropdownMenuItem(
                text = { DownloadingMenuLabel6() },
                onClick = { showDialog4.value=true },
                leadingIcon = { DownloadingMenuIcon6() }
            )
        }
        //------------查看链接-----
        val item = downloadItem.item
        // Smart cast makes okUrl available; other item types get no link entries.
        if (item is FoundItem){
            //1-----------查看url
            val okUrl = item.okUrl.url
            val showDialog5 = remember { mutableStateOf(false) }
            // Composed on every pass but controlled by showDialog5, which the entry below sets.
            ShowTextCanCopy(okUrl, showDialog5)

            DropdownMenuItem(
                text = { DownloadingMenuLabel7() },
                onClick = { showDialog5.value=true },
                leadingIcon = { DownloadingMenuIcon7() }
            )


            //2-----------查看网页
            val showDialog6 = remember { mutableStateOf(false) }
            // Only a non-null webUrl adds the page entry; showDialog6 is remembered before this
            // check, so its slot exists even when webUrl is null.
            item.okUrl.webUrl?.let {
                // No keys are needed because the lambda only captures showDialog6, which keeps the
                // same remembered instance.
                val onClick_read = remember {
                    {
                        showDialog6.value=true
                    }
                }
                DropdownMenuItem(
                    text = { DownloadingMenuLabel8(it,showDialog6,canVisit) },
                    onClick = onClick_read,
                    leadingIcon = { DownloadingMenuIcon8() }
                )
            }
        }
    }
}
