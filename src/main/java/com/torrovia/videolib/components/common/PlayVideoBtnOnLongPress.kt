/*
 * Shows a long-press menu for one video with Play and Delete entries, shown only while the
 * caller-owned isShow flag is true. Play asks PlayerState whether videoState still exists and then
 * starts playback through PlayerEngine. If it does not exist, Play clears the item's download task
 * and downloaded id. Delete passes videoState to VideoMenuAction.onDel, and its completion block,
 * run inside withMain, clears the same two fields before the toast and callback.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.video.VideoMenuAction
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videolib.player.PlayerState
import kotlinx.coroutines.flow.update

@Composable
fun PlayVideoBtnOnLongPress(isShow: MutableState<Boolean>, videoItem: VideoItem, videoState: VideoState,onDelCallBack: (()->Unit)? = null) {
    // LocalActivity can be null, and then tapping Play has no effect.
    val activity = LocalActivity.current
    // Dismissing the menu sets the shared flag to false, which removes the menu from composition.
    if(isShow.value) {
        DropdownMenu(
            expanded = isShow.value,
            onDismissRequest = { isShow.value = false }
        ) {
            DropdownMenuItem(
                text = { Text("播放") },
                onClick = {
                    activity?.run {
                        // Play does not reset isShow, so the menu stays open after playback starts
                        // or the record is cleared.
                        if(PlayerState.videoStateExist(videoState)) {
                            PlayerEngine.startPreViewPlay(activity,videoState)
                        } else {// 已删除 or 文件不存在删除记录
                            videoItem.downloadingTask = null
                            videoItem.downloadedId.update { null }
                        }
                    }
                },
                leadingIcon = {
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = null
                    )
                }
            )
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = {
                    VideoMenuAction.onDel(videoState) {
                        withMain{
                            videoItem.downloadingTask = null
                            videoItem.downloadedId.update { null }
                            SysKit.toast(LangState.getString(R.string.has_del))
                            // The menu closes before onDelCallBack runs, and the callback is
                            // skipped when it is null.
                            isShow.value = false
                            onDelCallBack?.invoke()
                        }
                    }
                },
                leadingIcon = {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = null
                    )
                }
            )
        }
    }
}
