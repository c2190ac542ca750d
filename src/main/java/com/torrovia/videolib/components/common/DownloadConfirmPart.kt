/*
 * Shows the download confirmation dialog while the shared flag is true; confirming hides it, sends
 * a multi-download request with the chosen name, folder, location and optional Uri, then runs the
 * optional callback.
 */
package com.torrovia.videolib.components.common

import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.torrovia.videolib.components.downloadmodal.DownloadConfirm
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.FolderState

@Composable
fun DownloadConfirmPart(videoItem : VideoItem,
                        isShowDownloadConfirm : MutableState<Boolean>,
                        function : (() -> Unit)? = null
) {
    if(isShowDownloadConfirm.value){
        // Seeded once from the item's file name and kept across recompositions, so the dialog can
        // hold the user's edits.
        val fileName =remember { mutableStateOf(videoItem.fileName.value) }
        // The handler is rebuilt only when the item, flag or callback changes.
        val onConfirm: (VideoItem, String, FolderState, DownloadLocation, Uri?) -> Unit = remember(videoItem, isShowDownloadConfirm, function) { { vi: VideoItem, name: String, folder: FolderState, location: DownloadLocation, uri: Uri? ->
            isShowDownloadConfirm.value = false
            DownloadEvent.onNewDownloadRequestForMulti(videoItem, name, folder, location, uri)

            function?.invoke() ?: Unit
        } }
        DownloadConfirm(videoItem, isShowDownloadConfirm, fileName, onConfirm)
    }
}
