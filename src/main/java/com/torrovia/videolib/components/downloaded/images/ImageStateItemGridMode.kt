/*
 * Renders one downloaded image as a square grid card: a cropped thumbnail, a not-viewed marker, a
 * selection checkbox while check mode is on, and a bottom strip with dimensions, file size,
 * creation time and an overflow button. Taps, long presses and checkbox changes are all forwarded
 * to ImageAction. The card keeps no selection state of its own; it reads FolderAction.isCheckMode
 * and imageState.isChecked each time it composes. The only local state is the menu's open flag,
 * which is shared with ImageStateItemMenu.
 */
package com.torrovia.videolib.components.downloaded.images

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.part.PartNotView
import com.torrovia.videolib.components.downloaded.video.CreateTimeUiShort
import com.torrovia.videolib.components.downloadmodal.longpress.PartImageWidthHeightSmall
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.data.user_action.image.ImageAction
import com.torrovia.videolib.ext.toFileSizeStr

@Composable
fun ImageStateItemGridMode(
    imageState: ImageState
) {

    // LocalActivity is null when the composition is not hosted in an activity; in that case a tap
    // does nothing, while a long press still reaches ImageAction because it needs no activity.
    val activity = LocalActivity.current
    Card(
        modifier = Modifier.pointerInput(Unit) {
            // detectTapGestures tells a long press apart from a tap, so a long press does not also
            // trigger onImageClick.
            detectTapGestures(
                onLongPress = { ImageAction.onImageLongClick(imageState) },
                onTap = {
                    activity?.let {
                        ImageAction.onImageClick(activity, imageState)
                    }
                }
            )
        }
    ) {
        Box() {

            // The thumbnail is dimmed to half opacity only when check mode is on and this item is
            // checked; a checked flag left over outside check mode keeps the image fully opaque.
            val alphaModifier = if (FolderAction.isCheckMode && imageState.isChecked) {
                Modifier.alpha(0.5f)
            } else {
                Modifier
            }


            // 封面图
            AsyncImage(
                model = imageState.displayModel,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(8.dp))
                    .then(alphaModifier),
                placeholder = painterResource(R.drawable.video_thumb_place_holder),
                contentScale = ContentScale.Crop
            )

            // When isView is false, PartNotView is layered over the thumbnail's top-left corner.
            if (!imageState.isView) {
                PartNotView(Modifier.align(Alignment.TopStart))
            }
            // The checkbox does not flip itself. The new value goes to
            // ImageAction.onCheckedChange, and the box shows it only after imageState.isChecked
            // changes.
            if (FolderAction.isCheckMode) {
                Checkbox(
                    checked = imageState.isChecked,
                    onCheckedChange = { ImageAction.onCheckedChange(imageState, it) },
                    modifier = Modifier.padding(8.dp)
                )
            }

            // This row is anchored to the card's bottom edge across its full width, and the
            // weighted Spacer pushes the menu button to the right end.
            Row(
                modifier = Modifier.align(Alignment.BottomEnd).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    PartImageWidthHeightSmall(imageState.width, imageState.height, Modifier)
                    Row(
                        modifier = Modifier.padding(2.dp).clip(RoundedCornerShape(2.dp))
                            .background(Color.Black.copy(alpha = 0.5f)),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The size label is skipped when fileSize is zero or negative, leaving
                        // only the creation time in the translucent pill.
                        if (imageState.fileSize > 0) {
                            Text(
                                imageState.fileSize.toFileSizeStr(),
                                color = Color.White,
                                fontSize = 12.sp,
                                lineHeight = 16.sp
                            )
                        }
                        CreateTimeUiShort(imageState.downloadEntity.createTime, Color.White.copy(alpha = 0.5f))
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                // The flag is remembered outside the check-mode branch, so its value survives
                // check mode being switched on and off. This file only ever sets it to true; the
                // same MutableState is handed to ImageStateItemMenu.
                val expanded = remember { mutableStateOf(false) }
                // In check mode the overflow button and its menu are not composed at all, so the
                // menu cannot be opened while items are being selected.
                if (!FolderAction.isCheckMode) {
                    IconButton(onClick = { expanded.value = true }) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "more",
                            tint = Color.White
                        )
                        ImageStateItemMenu(expanded, imageState)
                    }
                }
            }

        }
    }


}
