/*
 * Draws a 4:3 video thumbnail with overlays for duration, resolution, loading, watch progress and
 * an optional play button. ThumbFoundVideo and ThumbFoundVideoPlay first switch to the child entry
 * at videoIndex when childVideoList is set, then choose an image model and pass the child's
 * display values to Thumb. ThumbFoundVideo opens ShowImageActivity on tap, while
 * ThumbFoundVideoPlay hands taps to its caller. The short Thumb overload forwards to the full one,
 * which stacks every overlay inside one clipped Box.
 */
package com.torrovia.videolib.components.img

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.activity.ShowImageActivity
import com.torrovia.videolib.components.downloaded.part.PartNotView
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.toVideoDurationStr

@Composable
fun ThumbFoundVideo(videoItem: VideoItem, large: Boolean) {
    // When childVideoList is set, videoIndex must lie inside it, or the list lookup throws; later
    // values come from this child, except playPos.
    var curVideoItem = videoItem
    val width: Int = if (large) 100 else 70
    if (videoItem.childVideoList != null) {
        curVideoItem = videoItem.childVideoList!![videoItem.videoIndex]
    }
    // LocalActivity can be null, for example in a preview, so onClick checks for it before
    // building the intent.
    val activity = LocalActivity.current
    fun onClick() {
        if (activity == null) {
            return
        }
        // With no local thumbnail path there is nothing to show, so the tap does nothing.
        val thumbPath = curVideoItem.thumbPath ?: return
        val intent = Intent(activity, ShowImageActivity::class.java)
        intent.putExtra("url", thumbPath)
        intent.putExtra("video_url", curVideoItem.okUrl.url)
        intent.putExtra("video_duration", curVideoItem.durationSecond)
        val quality = curVideoItem.quality
        // A quality of 0 means the child has none, so the parent's is sent instead: a child at 0
        // under a parent at 720 sends 720.
        intent.putExtra("video_height", if (quality == 0) videoItem.quality else quality)
        intent.putExtra("video_type", curVideoItem.videoType.toName())
        activity.startActivity(intent)
    }
    Box(
        modifier = Modifier.clickable(
            onClick = {
                onClick()
            },
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The model falls back from the child's thumbPath to the parent's, then the child's
        // imgUrl, the parent's imgUrl and finally the placeholder drawable.
        Thumb(
            model = (curVideoItem.thumbPath ?: (videoItem.thumbPath
                ?: (curVideoItem.imgUrl ?: (videoItem.imgUrl ?: R.drawable.video_thumb_place_holder)))),
            width = width,
            playPos = videoItem.playPos,
            durationSecond = curVideoItem.durationSecond,
            quality = curVideoItem.quality,
            loadingThumb = curVideoItem.isLoadingThumb,
            hidePartNotView = true,
            onThumbClick = null,
        )
    }
}

@Composable
fun ThumbFoundVideoPlay(
    videoItem: VideoItem, large: Boolean,
    onThumbClick: () -> Unit
) {
    var curVideoItem = videoItem
    val width: Int = if (large) 100 else 70
    if (videoItem.childVideoList != null) {
        curVideoItem = videoItem.childVideoList!![videoItem.videoIndex]
    }
    // Unlike ThumbFoundVideo, the parent's thumbPath comes first here, then the child's, and
    // imgUrl is never tried before the placeholder.
    val model = videoItem.thumbPath ?: if (videoItem.childVideoList != null) {
        videoItem.childVideoList!![videoItem.videoIndex].thumbPath
    } else {
        null
    }
    // Naming showPlayButton makes this call go to the full Thumb overload, with the default
    // Modifier and roundTopOnly false.
    Thumb(
        model = model ?: R.drawable.video_thumb_place_holder,
        width = width,
        playPos = videoItem.playPos,
        durationSecond = curVideoItem.durationSecond,
        quality = curVideoItem.quality,
        loadingThumb = curVideoItem.isLoadingThumb,
        hidePartNotView = true,
        showPlayButton = true,
        onThumbClick = onThumbClick
    )
}

@Composable
fun Thumb(
    model: Any?,
    width: Int,
    playPos: Long = 0,
    durationSecond: Long,
    quality: Int = 0,
    loadingThumb: Boolean = false,
    hidePartNotView: Boolean = false,
    onThumbClick: (() -> Unit)?
) {
    // Forwards with a plain Modifier and both roundTopOnly and showPlayButton false.
    Thumb(
        Modifier,
        model, width, playPos, durationSecond, quality, loadingThumb, hidePartNotView,
        false,
        false,
        onThumbClick
    )
}

@Composable
fun Thumb(
    modifier: Modifier = Modifier,
    model: Any?,
    width: Int,
    playPos: Long = 0,
    durationSecond: Long,
    quality: Int = 0,
    loadingThumb: Boolean = false,
    hidePartNotView: Boolean = false,
    roundTopOnly: Boolean = false,
    showPlayButton: Boolean = false,
    onThumbClick: (() -> Unit)?
) {
    // This shape is for the duration label, with corners in the order top-start, top-end,
    // bottom-end, bottom-start; roundTopOnly drops the bottom-start rounding so the label matches
    // an image whose bottom is square.
    val roundedCornerShape = if (roundTopOnly) RoundedCornerShape(
        0.dp, 8.dp, 0.dp, 0.dp
    ) else RoundedCornerShape(
        0.dp, 8.dp, 0.dp, 8.dp
    )
    val clipRoundedCornerShape =
        if (roundTopOnly) RoundedCornerShape(8.dp, 8.dp, 0.dp, 0.dp) else RoundedCornerShape(
            8.dp
        )

    // The width is in dp, and the 4:3 ratio sets the height, so a width of 100 gives 75dp and 70
    // gives 52.5dp.
    var roundedCornerModifier = modifier.width(width.dp).clip(clipRoundedCornerShape)
        .aspectRatio(1.3333334f, false)
    if (onThumbClick != null) {
        // A tap on the image runs onThumbClick
        roundedCornerModifier = roundedCornerModifier.clickable(onClick = {
            onThumbClick()
        })
    }
    // Children of the Box are drawn in order, so each overlay below sits on top of the image.
    Box(
        modifier = Modifier.clip(clipRoundedCornerShape),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = model,
            contentDescription = "",
            modifier = roundedCornerModifier,
            placeholder = painterResource(R.drawable.video_thumb_place_holder),
            error = painterResource(R.drawable.video_thumb_place_holder),
            contentScale = ContentScale.Crop,
        )

        if (showPlayButton) {
            // The button runs onThumbClick only if it is non-null, so with no handler it does
            // nothing.
            IconButton(onClick = {
                onThumbClick?.invoke()
            }, modifier = Modifier.align(Alignment.Center)) {
                Icon(Icons.Filled.PlayArrow, null)
            }
        }

        // Zero or negative durations show no label.
        if (durationSecond > 0) {
            Text(
                durationSecond.toVideoDurationStr(),
                modifier = Modifier.clip(roundedCornerShape)
                    .background(Color.Black.copy(0.5f))
                    .padding(horizontal = 2.dp)
                    .align(Alignment.BottomStart),
                color = Color.White,
                fontSize = 12.sp,
                lineHeight = 14.sp
            )
        }

        // The label is the number plus "p", so 1080 shows as "1080p".
        if (quality > 0) {
            Text(
                "${quality}p", modifier = Modifier
                    .padding(5.dp).clip(RoundedCornerShape(4.dp))
                    .background(Color.Black.copy(0.5f))
                    .padding(horizontal = 2.dp)
                    .align(Alignment.TopEnd),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )
        }

        // The spinner is centred on the image while loadingThumb is true.
        if (loadingThumb) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp).align(Alignment.Center),
                strokeWidth = 1.dp,
            )
        }

        // The bar's fill is playPos divided by durationSecond, so 30 over 120 fills a quarter, and
        // it spans the full thumbnail width along the bottom.
        if (playPos > 0) {
            LinearProgressIndicator(
                progress = {
                    (playPos.toFloat() / durationSecond)
                },
                modifier = Modifier.width(width.dp).height(2.dp)
                    .align(Alignment.BottomCenter),
                strokeCap = StrokeCap.Square,
            )
        }

        // Both callers in this file pass true, so PartNotView is only drawn when another caller
        // leaves the default of false.
        if (!hidePartNotView) {
            PartNotView(modifier = Modifier.align(Alignment.TopStart))
        }
    }
}
