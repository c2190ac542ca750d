/*
 * Renders one downloaded image as a card row in a list, built from the fields of an ImageState.
 * Taps and long presses on the card go to ImageAction, and so does each change of the checkbox.
 * FolderAction.isCheckMode decides which control sits at each end of the row: a selection checkbox
 * on the left in check mode, or an overflow menu button on the right otherwise. The row shows the
 * thumbnail with overlays, then the name, source icon, type badge, size and save location, and the
 * creation time sits below it.
 */
package com.torrovia.videolib.components.downloaded.images

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.torrovia.video.R
import com.torrovia.videolib.color.colorMp4
import com.torrovia.videolib.components.downloaded.part.PartNotView
import com.torrovia.videolib.components.downloaded.video.CreateTimeUi
import com.torrovia.videolib.components.downloaded.video.SaveOnUriText
import com.torrovia.videolib.components.downloadmodal.longpress.PartImageWidthHeightSmall
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.data.user_action.image.ImageAction
import com.torrovia.videolib.ext.toFileSizeStr

/**
 * Pass the item's ImageState; every label, overlay and action below reads from this one object.
 */
@Composable
fun ImageStateItem(imageState: ImageState){
    // Each card keeps its own menu-open flag. The flag is passed to ImageStateItemMenu as the
    // MutableState itself, so the menu can both read it and write it.
    val expandedMenu = remember { mutableStateOf(false) }
    // LocalActivity.current can be null when no Activity hosts the composition. In that case a tap
    // does nothing, while a long press still works because it needs no Activity.
    val activity = LocalActivity.current
    Card(
        modifier = Modifier.pointerInput(Unit) {
            // The whole card is the gesture target, so a long press goes to
            // ImageAction.onImageLongClick instead of counting as a tap.
            detectTapGestures(
                onLongPress = {
                              ImageAction.onImageLongClick(imageState = imageState)
                }, onTap = {
                    if(activity != null) {
                        ImageAction.onImageClick(activity, imageState = imageState)
                    }
                }
            )
        }
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(vertical = 4.dp)
            ) {
                Spacer(Modifier.width(8.dp))
                // The checkbox is only composed in check mode. It shows imageState.isChecked and
                // passes each new value to ImageAction rather than holding state here.
                if (FolderAction.isCheckMode) {
                    Checkbox(
                        checked = imageState.isChecked,
                        onCheckedChange = { ImageAction.onCheckedChange(imageState, it) })
                }
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The thumbnail is 90.dp wide, and the 4:3 ratio makes it 67.5.dp tall. Crop
                    // fills that box and the clip rounds its corners, while the placeholder
                    // drawable shows until displayModel loads.
                    AsyncImage(
                        model = imageState.displayModel,
                        contentDescription = null,
                        modifier = Modifier
                            .width(90.dp)
                            .aspectRatio(4f / 3f)
                            .clip(RoundedCornerShape(8.dp)),
                        placeholder = painterResource(R.drawable.video_thumb_place_holder),
                        contentScale = ContentScale.Crop,
                    )

                    // The Box stacks its children over the thumbnail: the dimensions go at the
                    // bottom-left corner.
                    PartImageWidthHeightSmall(
                        imageState.width,
                        imageState.height,
                        Modifier.align(Alignment.BottomStart)
                    )

                    // The PartNotView marker is drawn at the top-left corner only while the image
                    // is not yet viewed.
                    if (!imageState.isView) {
                        PartNotView(Modifier.align(Alignment.TopStart))
                    }
                }
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text column all the width left over, which keeps the menu
                // button at the far right edge.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = imageState.nameState,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        WebIcon(imageState.fromUrl)
                        Spacer(Modifier.width(4.dp))
                        // A one-line type badge in white bold text on the colorMp4 background.
                        Text(
                            text = imageState.imageType.toName(),
                            modifier = Modifier
                                .background(
                                    color = colorMp4,
                                    RoundedCornerShape(2.dp)
                                )
                                .padding(horizontal = 2.dp),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 16.sp,
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(4.dp))
                        // A size of zero or less hides the size text completely, so no "0" label
                        // is shown.
                        if (imageState.fileSize > 0) {
                            Text(
                                text = imageState.fileSize
                                    .toFileSizeStr(),
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 14.sp,
                            )
                        }
                    }
                    SaveOnUriText(imageState)
                }
                if (!FolderAction.isCheckMode) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        IconButton(onClick = { expandedMenu.value = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "more")
                            // The menu is composed inside the button's content, so it follows the
                            // button's position in the layout.
                            ImageStateItemMenu(expandedMenu, imageState)
                        }
                    }
                }
            }

            // The creation time sits outside the Row, so it spans the full card width under the
            // thumbnail and text.
            CreateTimeUi(imageState.downloadEntity.createTime)
        }
    }

}
