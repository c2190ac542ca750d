/*
 * Builds the long-press menu dialog and two download helpers in Compose. The dialog shows up to
 * three sections, each only when its argument is non-null: link actions (open in a new tab, open
 * in a background tab, copy), an image download row, and a video row. Every section closes the
 * dialog by writing false to the caller-owned isShow state. Image downloads run through
 * imageDownloadTask inside ioLaunch. The two helpers hand the item to a shared confirm or download
 * composable and also close the separate menu state once the action starts.
 */
package com.torrovia.videolib.components.downloadmodal.longpress

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.activity.ShowImageLocalActivity
import com.torrovia.videolib.components.common.VideoItemCommon
import com.torrovia.videolib.components.dialog.ShowLinkCanCopy
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloadmodal.DownloadConfirmCommon
import com.torrovia.videolib.components.downloadmodal.tuneIcon
import com.torrovia.videolib.components.downloadmodal.part.ImageLocationDefaultRow
import com.torrovia.videolib.components.playlist.PlayListItemMenuDownload
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videoui.setting.download_location.choice.DlVideoPosChoice
import com.torrovia.videoui.state.MainState

@Composable
fun DownloadImageItemAlert(
    isShow: MutableState<Boolean>,
    isShowMenu: MutableState<Boolean>,
    imageItem: ImageItem,
) {
    // A local cached copy wins over the network address: with a cache file this is its absolute
    // path such as /…/a.jpg, otherwise it is okUrl.url.
    val path = imageItem.localCacheFile?.absolutePath ?: imageItem.okUrl.url
    // The trailing lambda receives the name, folder, location and uri that DownloadConfirmCommon
    // passes back, and forwards them to imageDownloadTask.
    DownloadConfirmCommon(
        path,
        isShow,
        imageItem.defaultName,
        MediaTypeEnum.Image
    ) { name, folder, location, uri ->
        ioLaunch { imageDownloadTask(imageItem, name, folder, location, uri) }
        // The menu closes right after the coroutine is launched, without waiting for the download,
        // which keeps running on its own.
        isShowMenu.value = false
    }
}

@Composable
fun DownloadVideoItemAlert(
    isShow: MutableState<Boolean>,
    isShowMenu: MutableState<Boolean>,
    videoItem: VideoItem,
) {
    // When hidden, nothing below is composed, so the remembered lambdas are dropped and rebuilt on
    // the next show.
    if (isShow.value) {
        val activity = LocalActivity.current
        // Keyed on activity so the lambda is rebuilt if the host activity changes; LocalActivity
        // can yield null, and in that case a play request does nothing.
        val onPlay = remember(activity) {
            { videoState: VideoState ->
                if (activity != null) PlayerEngine.startPreViewPlay(activity, videoState)
            }
        }
        // Without keys the same lambda instance survives recomposition, so
        // PlayListItemMenuDownload gets a stable parameter.
        val onBottomBar = remember {
            {
                // Switches the main bottom bar to index 1.
                MainState.bottomBarIndexSet(1)
            }
        }
        PlayListItemMenuDownload(
            isShow, videoItem, isShowMenu, onPlay, onBottomBar
        )
    }
}


/**
 * isShow is owned by the caller and is the only switch for the dialog; onOpenNewLink gets false
 * from the foreground-tab row and true from the background-tab row.
 */
@Composable
fun OnLongPressMenuDialog(
    isShow: MutableState<Boolean>,
    imageItem: ImageItem?,
    videoItem: VideoItem?,
    link: String?,
    onOpenNewLink: (isPrivate: Boolean, link: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is read on every composition, even when hidden, and is captured later by the
    // copy-link click.
    val ctx = LocalContext.current
    if (isShow.value) {
        val activity = LocalActivity.current
        // confirmButton is empty, so the dialog closes only through a row action or a dismiss
        // request such as back or an outside tap.
        AlertDialog(
            onDismissRequest = remember(isShow, onDismiss) {
                {
                    // onDismiss runs only on this dismiss path; the action rows close the dialog
                    // by writing isShow directly and do not call it.
                    isShow.value = false
                    onDismiss()
                }
            },
            confirmButton = {},
            text = {
                val scrollState = rememberScrollState()
                Column(modifier = Modifier.verticalScroll(scrollState)) {
                    if (link != null) {
                        // Shows the link text with its own copy affordance; the second argument is
                        // passed as given.
                        ShowLinkCanCopy(link, 1)
                        HorizontalDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The first argument is false for the foreground-tab row and
                                    // is paired with the open_in_new_tab label.
                                    onOpenNewLink(false, link)
                                    isShow.value = false
                                }
                                .padding(horizontal = 4.dp, vertical = 0.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.TopStart) {
                                Icon(
                                    painter = painterResource(R.drawable.link),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = LangState.getString(R.string.open_in_new_tab),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        HorizontalDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The same callback is used here with true, paired with the
                                    // background-tab label.
                                    onOpenNewLink(true, link)
                                    isShow.value = false
                                }
                                .padding(horizontal = 4.dp, vertical = 0.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.TopStart) {
                                Icon(
                                    painter = painterResource(R.drawable.link),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = LangState.getString(R.string.new_tab_open_in_background),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        HorizontalDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Copies the raw link using the context read at the top, then
                                    // closes the dialog.
                                    SysKit.copyToClipboard(ctx, link)
                                    isShow.value = false
                                }
                                .padding(start = 4.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.TopStart) {
                                Icon(
                                    painter = painterResource(R.drawable.copy),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = LangState.getString(R.string.copy_link),
                                fontWeight = FontWeight.Bold,
                                maxLines = 2
                            )
                        }

                        // The divider is drawn only when another section follows, so a link-only
                        // menu ends without a trailing line.
                        if (imageItem != null || videoItem != null) {
                            HorizontalDivider()
                        }
                    }

                    if (imageItem != null) {
                        // Local to the image section and reset each time the dialog is composed
                        // again; the tune button sets it true and DlVideoPosChoice reads it.
                        val dlVideoPos = remember {
                            mutableStateOf(false)
                        }

                        // Given MediaTypeEnum.Image so the location choice applies to images.
                        DlVideoPosChoice(dlVideoPos, MediaTypeEnum.Image)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { // 添加点击事件
                                    // Unlike DownloadImageItemAlert, only the item is passed here,
                                    // so the row downloads at once without a naming or location
                                    // step.
                                    ioLaunch { imageDownloadTask(imageItem) }
                                    isShow.value = false

                                }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Either a File or a URL string; AsyncImage accepts both as a model,
                            // and the local file is preferred when present.
                            val img: Any = imageItem.localCacheFile ?: imageItem.okUrl.url

                            AsyncImage(
                                model = img,
                                contentDescription = null,
                                modifier = Modifier
                                    .width(48.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .aspectRatio(1f)
                                    .clickable {
                                        val path = imageItem.localCacheFile?.absolutePath ?: imageItem.okUrl.url
                                        // The thumbnail has its own clickable, so a tap on it
                                        // opens the image viewer with the same cache-or-URL path
                                        // instead of starting the download, and the dialog stays
                                        // open.
                                        ShowImageLocalActivity.start(activity, path)
                                    },
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        painter = painterResource(R.drawable.bolt),
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                    Text(
                                        LangState.getString(R.string.download_image),
                                        color = MaterialTheme.colorScheme.primary,
                                        fontWeight = FontWeight.Bold
                                    )
                                }

                                ImageLocationDefaultRow(MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
                                Row(verticalAlignment = Alignment.CenterVertically) {

                                    // The size is hidden when fileSize is 0 or negative, so no "0
                                    // B" style label appears.
                                    if (imageItem.fileSize > 0L) {
                                        Text(imageItem.fileSize.toFileSizeStr(), fontSize = 12.sp)
                                        Spacer(modifier = Modifier.width(8.dp))
                                    }
                                    // Only width is checked, and height is printed as stored,
                                    // giving for example 1920×1080.
                                    if (imageItem.width > 0L) {
                                        Text(
                                            "${imageItem.width}×${imageItem.height}",
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                            // Opens the location chooser without closing the dialog or starting a
                            // download.
                            IconButton(onClick = {
                                dlVideoPos.value = true
                            }, content = tuneIcon)
                        }

                        // 分割线
                        if (videoItem != null) HorizontalDivider()
                    }
                    if (videoItem != null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        // The callback closes the dialog when VideoItemCommon signals an action.
                        VideoItemCommon(videoItem) {
                            isShow.value = false
                        }
                    }
                }

            },
        )
    }
}

/**
 * Draws a 48dp square thumbnail with rounded 4dp corners, cropped to fill, matching the image
 * row's thumbnail but without a click handler.
 */
@Composable
private fun MenuImage(img: Any?) {
    AsyncImage(
        model = img,
        contentDescription = null,
        modifier = Modifier
            .width(48.dp) // 设置图标宽度
            .clip(RoundedCornerShape(4.dp)) // 设置圆角
            .aspectRatio(1f), // 设置图标比例为正方形
        contentScale = ContentScale.Crop // 设置图标适应方式
    )
}
