/*
 * Shows a full-screen zoomable image on a black background. The image is looked up in
 * model.extIndexMapImage by model.currentM3u8Index. On top of it sit a back button, previous and
 * next arrows, and, for items that have an m3u8, a bottom preview bar. All state is read from
 * ShowImageViewModel, and user actions are passed back to it as calls: showPreImage,
 * showNextImage, onValueChange, onValueChangeFinished and stopLoadThumb. The only other output is
 * onFinish, which the back button invokes. While the current item's isLoadingThumb is true, a
 * loading animation replaces the arrows and the bottom bar switches to a loading message with a
 * cancel button.
 */
package com.torrovia.videolib.components.showimage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.github.panpf.zoomimage.CoilZoomAsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.activity.ShowImageViewModel
import com.torrovia.videolib.components.lottie.LoadingAnim
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.ext.toVideoDurationStr

@Composable
fun ShowImageMain(viewModel: ShowImageViewModel, onFinish:()->Unit){
    // These are local aliases; the body reads the view model only through model and closes the
    // screen only through onVerFinish.
    val model = viewModel
    var onVerFinish = onFinish
    Scaffold { innerPadding ->
        Box(
            modifier = Modifier.Companion
                .fillMaxSize()
                .background(Color.Companion.Black)
        ) {
            //显示主图片
            CoilZoomAsyncImage(
                model = model.extIndexMapImage[model.currentM3u8Index],
                contentDescription = "view image",
                modifier = Modifier.Companion.fillMaxSize()
            )

            // The image in the outer Box fills the whole screen, while this inner Box applies the
            // Scaffold's innerPadding. That keeps the controls inside the padded area without
            // shrinking the image.
            Box(modifier = Modifier.Companion.fillMaxSize().padding(innerPadding)) {
                //返回按钮
                IconButton(
                    onClick = {
                        onVerFinish()
                    },
                    modifier = Modifier.Companion
                        .align(Alignment.TopStart)
                        .clip(CircleShape)
                        .background(Color.Companion.White.copy(0.1f)),
                    content = {
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                )
                // The safe call makes a null item count as not loading, so the arrows still
                // appear. While thumbnails load, the spinner takes the arrows' place, so the user
                // cannot step between images.
                if (model.m3u8IndexVideoItem?.isLoadingThumb == true) {
                    Column(
                        modifier = Modifier.Companion.align(Alignment.Companion.Center),
                        horizontalAlignment = Alignment.Companion.CenterHorizontally
                    ) {
                        LoadingAnim()
                    }

                } else {
                    // The previous arrow is hidden only when the current index equals the first
                    // entry of imageIndexList. For list [0, 5, 10] with current 0, no previous
                    // arrow is drawn. With current 5, both arrows show. An empty list gives null,
                    // so no arrow is drawn.
                    val firstImageIndex = model.imageIndexList.firstOrNull()
                    firstImageIndex?.let {
                        if (it != model.currentM3u8Index) {
                            IconButton(
                                onClick = { model.showPreImage() },
                                modifier = Modifier.Companion
                                    .align(Alignment.CenterStart)
                                    .background(
                                        Color.Companion.White.copy(0.1f),
                                        CircleShape
                                    ),
                                content = {
                                    Icon(
                                        Icons.Default.KeyboardArrowLeft,
                                        contentDescription = null,
                                        tint = Color.White
                                    )
                                }
                            )
                        }
                    }
                    // This mirrors the previous-arrow check against the last entry. For [0, 5, 10]
                    // with current 10, the next arrow is hidden. If the current index is not in
                    // the list at all, both arrows appear.
                    val lastImageIndex = model.imageIndexList.lastOrNull()
                    lastImageIndex?.let {
                        if (it != model.currentM3u8Index) {
                            IconButton(
                                onClick = { model.showNextImage() },
                                modifier = Modifier.Companion
                                    .align(Alignment.CenterEnd)
                                    .background(
                                        Color.Companion.White.copy(0.1f),
                                        CircleShape
                                    ),
                                content = {
                                    Icon(
                                        Icons.Default.KeyboardArrowRight,
                                        contentDescription = null,
                                        tint = Color.White
                                    )
                                }
                            )
                        }
                    }

                }
                // The preview bar needs a non-null m3u8. It also needs extSize above zero, because
                // the slider range runs from 0 to extSize - 1. With extSize 1 the range is 0f..0f.
                val m3u8 = model.m3u8IndexVideoItem?.m3u8
                m3u8?.let {
                    //视频预览图进度条
                    if (model.extSize > 0) {
                        Column(
                            modifier = Modifier.Companion
                                .padding(12.dp)
                                .fillMaxWidth()
                                .align(Alignment.BottomCenter),
                            horizontalAlignment = Alignment.Companion.CenterHorizontally
                        ) {
                            // This picks between two layouts. The first, with a time label and a
                            // slider, is used once thumbnails are not loading. The second, with a
                            // loading message and a cancel button, is used otherwise.
                            if (model.m3u8IndexVideoItem != null && !model.m3u8IndexVideoItem!!.isLoadingThumb) {
                                // An index of -1 gets the localized default-image string. Any
                                // other index shows previewSec formatted by toVideoDurationStr.
                                Text(
                                    text = if (model.currentM3u8Index == -1)
                                        LangState.getString(R.string.default_image)
                                    else
                                        model.previewSec.toLong().toVideoDurationStr() ,
                                    modifier = Modifier.Companion
                                        .background(Color.Companion.Black.copy(alpha = 0.5F)),
                                    color = Color.Companion.White,
                                    fontSize = 12.sp
                                )
                                // This leaves a small gap between the time label and the slider.
                                Spacer(Modifier.Companion.height(4.dp))
                                // The slider position is previewIndex, a float over the extension
                                // images. With extSize 5, the range is 0f..4f. onValueChange
                                // receives every drag update, and onValueChangeFinished fires when
                                // the drag ends.
                                Slider(
                                    value = model.previewIndex,
                                    onValueChange = model::onValueChange,
                                    modifier = Modifier.Companion.fillMaxWidth(),
                                    enabled = model.m3u8IndexVideoItem != null && !model.m3u8IndexVideoItem!!.isLoadingThumb,
                                    valueRange = 0f..(model.extSize - 1).toFloat(),
                                    onValueChangeFinished = model::onValueChangeFinished,
                                    )
                            } else {
                                // This row replaces the slider while thumbnails are loading and
                                // keeps the message and the cancel button on one line.
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Companion.CenterVertically,
                                ) {
                                    // The localized loading message embeds previewSec, formatted
                                    // the same way as the slider label.
                                    Text(
                                        text = LangState.getString(
                                            R.string.loading_image_with_time,
                                            model.previewSec.toLong().toVideoDurationStr()
                                        ),
                                        color = Color.Companion.White
                                    )
                                    // This calls stopLoadThumb on the view model, giving the user
                                    // a way to cancel thumbnail loading from the loading row.
                                    IconButton(
                                        onClick = { model.stopLoadThumb() },
                                        modifier = Modifier.Companion
                                            .background(
                                                Color.Companion.White.copy(0.1f),
                                                CircleShape
                                            ),
                                        content = {
                                            Icon(
                                                Icons.Default.Clear,
                                                contentDescription = null,
                                                tint = Color.White
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
