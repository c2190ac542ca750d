/*
 * While downloadMenuState is true, shows either a play dialog or the download confirm for a
 * playlist video, chosen from its download record's downloadedId flow.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.style.TextOverflow
import com.torrovia.video.R
import com.torrovia.videolib.components.common.DownloadConfirmPart
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState

/**
 * 播放列表视频的"下载"：已下载过则提供播放，否则打开下载确认；
 * 下载请求发出后关闭更多菜单并执行 onBottomBar（例如跳到下载中页面）
 */
@Composable
fun PlayListItemMenuDownload(
    downloadMenuState: MutableState<Boolean>,
    videoItem: VideoItem,
    moreMenuState: MutableState<Boolean>,
    toPlay: (VideoState) -> Unit,
    onBottomBar: () -> Unit = {},
) {
    if (!downloadMenuState.value) return
    // Collected as state, so if a download completes while the dialog is open, the content
    // switches to the play variant on recomposition.
    val downloadedId = videoItem.getDownloadVideoItem().downloadedId.collectAsState().value
    // A null id and a lookup that gives null both lead to the download confirm branch.
    val videoState = downloadedId?.let { VideoRepository.getVideoState(it) }
    if (videoState != null) {
        // Play clears both menu flags before handing the state to toPlay.
        AlertDialog(
            onDismissRequest = { downloadMenuState.value = false },
            title = { Text(LangState.getString(R.string.downloaded)) },
            text = { Text(videoState.nameState, maxLines = 3, overflow = TextOverflow.Ellipsis) },
            confirmButton = {
                TextButton(onClick = {
                    downloadMenuState.value = false
                    moreMenuState.value = false
                    toPlay(videoState)
                }) { Text(LangState.getString(R.string.play_video)) }
            },
            dismissButton = {
                TextButton(onClick = { downloadMenuState.value = false }) {
                    Text(LangState.getString(R.string.cancel))
                }
            }
        )
    } else {
        // The trailing lambda closes the more menu and then calls onBottomBar; downloadMenuState
        // itself is passed to DownloadConfirmPart.
        DownloadConfirmPart(videoItem, downloadMenuState) {
            moreMenuState.value = false
            onBottomBar()
        }
    }
}
