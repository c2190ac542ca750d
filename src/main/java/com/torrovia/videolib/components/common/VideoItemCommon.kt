/*
 * Renders one video entry as a card with a clickable thumbnail, a title row, quality, size and
 * type badges, an action row and a one-key download section. Duration, quality, size and the
 * fallback thumbnail come from the max-quality variant of the item, while the title, type and play
 * state come from the item passed in. The action row shows a play button only when the item's
 * playDownloadId flow holds an id whose repository state exists. A preview icon is shown only
 * while that id is null. onAddedDownload is not used here and goes straight to the download
 * section at the bottom.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.activity.ShowImageActivity
import com.torrovia.videolib.components.downloadmodal.PlayListIcon
import com.torrovia.videolib.components.downloadmodal.VideoItemTitle
import com.torrovia.videolib.components.radar.PlayVideoIcon
import com.torrovia.videolib.components.radar.RadarRadarSwapTitleIcon
import com.torrovia.videolib.components.text.FileSizeUi
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.components.text.VideoDurationUi
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.player.PlayerEngine

@Composable
fun VideoItemCommon(
    videoItem: VideoItem,
    thumbWidth: Int = 90,
    onAddedDownload: () -> Unit
) {
    // Not remembered, so the variant is looked up again on every recomposition of this card.
    val maxQualityVideoItem: VideoItem =
        videoItem.getMaxQualityVideoItem()
    // Can be null when no activity hosts the composition, so each click below that starts an
    // activity checks it first and otherwise does nothing.
    val curActivity = LocalActivity.current
    Card {
        Column(
            Modifier.padding(4.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    AsyncImage(
                        modifier = Modifier
                            .width(thumbWidth.dp)
                            .aspectRatio(4f / 3f)
                            .clip(RoundedCornerShape(8.dp)).clickable {
                                if (curActivity != null) {
                                    // The full image opens only if the max-quality variant has a
                                    // thumbPath, even when the shown thumbnail came from
                                    // videoItem's own thumbPath.
                                    maxQualityVideoItem.thumbPath?.let {
                                        ShowImageActivity.showImageForVideoItem(curActivity, videoItem,it)
                                    }
                                }
                            },
                        model =  videoItem.thumbPath?:maxQualityVideoItem.thumbPath?:videoItem.imgUrl ?: maxQualityVideoItem.imgUrl,
                        placeholder = painterResource(R.drawable.video_thumb_place_holder),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        error = painterResource(R.drawable.video_thumb_place_holder),
                    )
                    // The duration overlay sits at the bottom-left corner and appears only for a
                    // positive duration, so zero hides it.
                    if (maxQualityVideoItem.durationSecond > 0L) {
                        VideoDurationUi(
                            maxQualityVideoItem.durationSecond,
                            Modifier.align(Alignment.BottomStart)
                        )
                    }
                }

                Spacer(Modifier.width(4.dp))

                Column {
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        val curFileNameState = remember { mutableStateOf(videoItem.fileName.value) }
                        RadarRadarSwapTitleIcon(videoItem, false, onTitleSwapDone = { _, _ ->

                        })
                        VideoItemTitle(videoItem)
                    }

                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // Quality and file size each appear only when positive, and each is
                        // followed by a 3dp gap; the type label is always shown.
                        if (maxQualityVideoItem.quality > 0) {
                            QualityUi(maxQualityVideoItem.quality)
                            Spacer(Modifier.width(3.dp))
                        }
                        if (maxQualityVideoItem.fileSize > 0L) {
                            FileSizeUi(maxQualityVideoItem.fileSize)
                            Spacer(Modifier.width(3.dp))
                        }
                        VideoTypeUI(videoItem.videoType)
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Starts as null, so the first frame shows the preview icon until the flow emits
                // an id.
                val playDownloadId by videoItem.playDownloadId.collectAsState(null)
                if (playDownloadId != null) {
                    // Keying on the id makes the remember below restart when the id changes;
                    // without it the state looked up for an earlier id would be kept.
                    key(playDownloadId) {
                        // The null check above guarantees an id here, and the lookup result, null
                        // included, is cached until the id changes.
                        val state = remember { VideoRepository.getVideoState(playDownloadId!!) }
                        if (state != null) {
                            PlayVideoBtn(Modifier, videoItem, state)
                        }
                    }
                }

                // The weighted spacer pushes the remaining icons to the row's end.
                Spacer(Modifier.weight(1F))

                // If an id exists but the repository has no state for it, neither the play button
                // nor this preview icon is shown.
                if (playDownloadId == null) {
                    PlayVideoIcon {
                        if (curActivity != null) {
                            PlayerEngine.startPreViewPlay(curActivity, videoItem)
                        }
                    }
                }
                PlayListIcon(videoItem)
            }

            OneKeyDownloadVideoForAllUi(videoItem, onAddedDownload)
        }
    }
}
