/*
 * Shows a quality-choice dialog while isShow is true, with a grid built from list and videoItem as
 * its body. The confirm slot looks up a download state only when downloadId is non-null, and shows
 * a play button if one exists or a download button otherwise. Dismissing, cancelling or adding a
 * download all set isShow to false, which removes the dialog on the next recomposition.
 */
package com.torrovia.videolib.components.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

import com.torrovia.videolib.components.downloadmodal.QualitySelectorGrid
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState

@Composable
fun QualitySelectorDialog(
    list: SnapshotStateList<VideoItem>,
    videoItem: VideoItem,
    isShow :MutableState<Boolean>,
    downloadId: Long?,
    onPlayVideoState:(VideoState)->Unit,
    onAddedDownload: (() -> Unit)? = null
) {
    if (isShow.value){
        AlertDialog(
            onDismissRequest = remember(isShow){{isShow.value = false}},
            confirmButton = {
                val state = if (downloadId!=null){
                    // With no keys, this lookup runs once when the branch enters composition, so a
                    // later change of downloadId or of the repository state is not seen while it
                    // stays composed.
                    remember { VideoRepository.getVideoState(downloadId) }
                }else{
                    null
                }
                // An already known download gets a play button, otherwise a download button
                if (state!=null){
                    PlayVideoBtn(Modifier, videoItem, state)
                }else{
                    OneKeyDownloadVideoForQualityUi(
                        videoItem = videoItem,
                        onAddedDownload = remember(isShow, onAddedDownload) {
                            {
                                // Hiding first means the dialog closes even when no
                                // onAddedDownload callback was given.
                                isShow.value = false
                                onAddedDownload?.invoke()
                            }
                        }
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = remember(isShow){{ isShow.value = false }}
                ) {
                    Text("取消")
                }
            },
            title = { Text("选择清晰度") },
            text = {
                QualitySelectorGrid(list,videoItem)
            }
        )
    }
}
