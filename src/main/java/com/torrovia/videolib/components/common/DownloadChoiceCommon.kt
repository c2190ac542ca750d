/*
 * Shows a download choice only while isShow is true: a quality selector dialog when the item has
 * more than one child video, otherwise the location choice for video. Both paths share isShow, and
 * the selector also gets a dismiss callback that clears it and then runs onChosen.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videoui.setting.download_location.choice.DlVideoPosChoice

@Composable
fun DownloadChoiceCommon(
    isShow: MutableState<Boolean>,
    videoItem: VideoItem,
    onChosen: (() -> Unit)? = null,
) {
    if (isShow.value) {
        // Falls back to the id of a completed downloading task
        val l = videoItem.getDownloadVideoItem().downloadedId.collectAsState().value
            ?: videoItem.getDownloadVideoItem().downloadingTask?.run {
                if (stopFlag.dlStatus == DlStatus.Complete) downloadId else null
            }
        val activity = LocalActivity.current
        // The preview does nothing when no activity is available.
        val onPreview: (VideoState) -> Unit = { videoState ->
            activity?.apply {
                PlayerEngine.startPreViewPlay(this, videoState)
            }
        }
        val onDismiss: () -> Unit = {
            isShow.value = false
            onChosen?.invoke()
        }
        // A null child list counts as size 0, so it takes the else branch.
        if ((videoItem.childVideoList?.size?:0) > 1) {
            QualitySelectorDialog(
                videoItem.childVideoList!!,
                videoItem,
                isShow, l, onPreview, onDismiss
            )
        }
        else {
            // A single child video is selected by setting videoIndex to 0.
            if (videoItem.childVideoList != null) videoItem.videoIndex = 0
            DlVideoPosChoice(
                isShow, MediaTypeEnum.Video
            )
        }
    }
}
