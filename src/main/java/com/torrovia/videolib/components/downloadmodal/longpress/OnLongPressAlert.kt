/*
 * Builds the dialog shown after a long press in the web view, offering actions for whichever of a
 * link, an image and a video were hit. Each non-null input adds its own section: a link row with
 * copy and open-in-new-tab, an image row with download, and a video row with a details menu,
 * preview play and a playlist action. Visibility is driven entirely by the shared isShow state:
 * actions here clear it to close the dialog, and the download menus receive it too. The image and
 * video menus open through local expanded flags that the rows set and DownloadImageItemAlert or
 * DownloadVideoItemAlert read.
 */
package com.torrovia.videolib.components.downloadmodal.longpress

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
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
import com.torrovia.videolib.RR
import com.torrovia.videolib.activity.ShowImageLocalActivity
import com.torrovia.videolib.components.dialog.ShowLinkCanCopy
import com.torrovia.videolib.components.downloadmodal.PlayListIcon
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.pick_video.PickVideoTask
import com.torrovia.videoui.pick_video.PickVideoWebViewAndroid

/**
 * 长按webView的菜单响应
 */
@Composable
fun OnLongPressAlert(
    isShow: MutableState<Boolean>,
    imageItem: ImageItem?,
    videoItem: VideoItem?,
    link: String?,
    onOpenNewLink: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The context is needed only to resolve a display name for an external folder URI in the image
    // row.
    val context = LocalContext.current
    // Nothing is composed while isShow is false, so remembered values below, such as the menu
    // flags and the pick task, are discarded on close and start fresh on the next open.
    if (isShow.value) {
        // LocalActivity can be null. The preview play action checks for this, while the image
        // viewer start receives the value as it is.
        val activity = LocalActivity.current

        if (link != null) {
            // The remember has no key, so the task is built once per showing from the first link
            // seen. PickVideoTask.build may return null, and then no pick web view is composed.
            val pickVideoTask = remember { PickVideoTask.build(link) }
            if (pickVideoTask != null) {
                val pickVideoItem = pickVideoTask.videoItem.collectAsState().value
                val cancelPick = remember { mutableStateOf(false) }
                PickVideoWebViewAndroid(pickVideoTask)
            }
        }
        // Only a dismissal from outside the dialog calls onDismiss. The actions in this function
        // close it by setting isShow to false alone. confirmButton is empty, so the dialog has no
        // buttons and every action is a clickable row.
        AlertDialog(
            onDismissRequest = remember(isShow,onDismiss) { { isShow.value = false;onDismiss() } },
            confirmButton = {},
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                    //新选项卡打开链接
                    if (link != null) {
                        // Shows the raw link above the open action, with copying handled by
                        // ShowLinkCanCopy.
                        ShowLinkCanCopy(link)
                        HorizontalDivider()
                        // Keyed on every captured value, so the lambda is rebuilt when the link,
                        // callback or state object changes. It forwards the link first and then
                        // hides the dialog.
                        val openInNewDocument = remember(onOpenNewLink,link,isShow) {
                            {
                                onOpenNewLink.invoke(link)
                                isShow.value = false
                            }
                        }
                        // The whole row is clickable. The 48dp box keeps the 24dp icon aligned
                        // with the 48dp thumbnails in the image and video rows.
                        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = openInNewDocument).padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.TopStart) {
                                Icon(
                                    painter = painterResource(R.drawable.link),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp).align(Alignment.Center)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(LangState.getString(R.string.open_in_new_tab), fontWeight = FontWeight.Bold)
                        }
                        // A divider is drawn only when another section follows. For example, with
                        // a link and a video but no image, exactly one divider separates the link
                        // row from the video section.
                        if (imageItem != null || videoItem != null) {
                            HorizontalDivider()
                        }
                    }

                    //显示图片资源
                    if (imageItem != null) {
                        // This flag is set by the trailing IconButton and passed to
                        // DownloadImageItemAlert together with isShow.
                        val imageMenuExpanded = remember { mutableStateOf(false) }
                        DownloadImageItemAlert(imageMenuExpanded, isShow, imageItem)
                        // Tapping the row downloads directly, without the menu. downloadImageItem
                        // is started through ioLaunch, and the dialog is hidden right after
                        // ioLaunch returns.
                        val onClickDownloadAction = remember(imageItem,isShow) {
                            {
                                ioLaunch {
                                    downloadImageItem(imageItem)
                                }
                                isShow.value = false
                            }
                        }
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onClickDownloadAction)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Prefers the locally cached file and falls back to the remote URL, so
                            // a cached image needs no network fetch.
                            AsyncImage(
                                imageItem.localCacheFile ?: imageItem.okUrl.url,
                                modifier = Modifier
                                    .width(48.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .aspectRatio(1f)
                                    .clickable(onClick = remember(activity, imageItem) {
                                        {
                                            // The thumbnail has its own clickable inside the row.
                                            // Tapping it opens the image viewer with the cache
                                            // path or the URL, instead of starting the row's
                                            // download.
                                            val imagePath = imageItem.localCacheFile?.absolutePath ?: imageItem.okUrl.url
                                            ShowImageLocalActivity.start(activity, imagePath)
                                        }
                                    }),
                                contentDescription = null,
                                contentScale = ContentScale.Crop
                            )
                            Spacer(Modifier.width(8.dp))
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                Text(LangState.getString(R.string.download_image), fontWeight = FontWeight.Bold)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The `when` must cover every DownloadLocation because it is
                                    // used as an expression, so adding a location requires a new
                                    // icon here.
                                    val folderImage = when (OptionsGet.lastUseLocationImage) {
                                        DownloadLocation.InApp -> R.drawable.folder
                                        DownloadLocation.OutFolder -> R.drawable.phone
                                        DownloadLocation.PhotoAlbum -> R.drawable.photo_album
                                    }
                                    Icon(painter = painterResource(folderImage), contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
                                    // The name can be null, for example in the OutFolder branch
                                    // when no URI is stored. In that case the icon is shown
                                    // without text.
                                    val folderName = when (OptionsGet.lastUseLocationImage) {
                                        DownloadLocation.InApp -> OptionsGet.getLastDownloadImageFolder().folderName
                                        DownloadLocation.OutFolder -> OptionsGet.lastUseUriImage?.showName(context)
                                        DownloadLocation.PhotoAlbum -> "Pictures"
                                    }
                                    if (folderName != null) {
                                        Spacer(modifier = Modifier.width(2.dp))
                                        Text(
                                            folderName,
                                            color = MaterialTheme.colorScheme.primary,
                                            fontSize = 12.sp,
                                            maxLines = 1
                                        )
                                    }
                                }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Metadata is shown only when known. A size of 0 hides the
                                    // size text and its spacer, and a width of 0 hides the
                                    // dimensions; the height is not checked.
                                    if (imageItem.fileSize > 0) {
                                        Text(imageItem.fileSize.toFileSizeStr(), fontSize = 12.sp)
                                        Spacer(modifier = Modifier.width(8.dp))
                                    }
                                    if (imageItem.width > 0) {
                                        Text("${imageItem.width}×${imageItem.height}", fontSize = 12.sp)
                                    }
                                }
                            }
                            // Opens the image menu by setting the flag that DownloadImageItemAlert
                            // observes. The lambda is remembered without keys because the state
                            // object itself stays the same.
                            IconButton(onClick = remember { { imageMenuExpanded.value = true } }) {

                            }
                        }
                        if (videoItem != null) {
                            HorizontalDivider()
                        }
                    }

                    if (videoItem != null) {
                        val videoMenuExpanded = remember { mutableStateOf(false) }
                        // A long-pressed image takes priority over the video's own thumbnail: its
                        // cache path, else its URL, and thumbDisplayModel only when there is no
                        // image. A null result shows the generic download icon instead.
                        val imageForItem = imageItem?.let {item ->
                            item.localCacheFile?.absolutePath ?: item.okUrl.url
                        } ?: videoItem.thumbDisplayModel
                        // The video menu is driven by videoMenuExpanded and shares isShow, so it
                        // can close the whole dialog.
                        DownloadVideoItemAlert(videoMenuExpanded, isShow, videoItem)

                        // Type, quality, size and duration in the row come from the
                        // highest-quality variant, while the title comes from videoItem itself.
                        val video = videoItem.getMaxQualityVideoItem()
                        // Opens the video menu and, when an image was also pressed, writes it into
                        // videoItem before the menu uses it. A cached file sets thumbPath,
                        // otherwise imgUrl is set from the image URL. Without an image, videoItem
                        // is not changed.
                        val menuOnClick = remember(imageItem,videoItem) {
                            {
                                videoMenuExpanded.value = true
                                if (imageItem != null) {
                                    if (imageItem.localCacheFile != null) {
                                        RR.i("有图片使用")
                                        imageItem.localCacheFile?.let {
                                            videoItem.thumbPath = it.absolutePath
                                        }
                                    } else {
                                        videoItem.imgUrl = imageItem.okUrl.url
                                        RR.i("没有图片使用")
                                    }
                                }
                            }
                        }
                        // Tapping anywhere on this row opens the menu. The row does not close the
                        // dialog.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = menuOnClick)
                                .padding(horizontal = 8.dp, vertical = 8.dp)
                            ,
                            verticalAlignment = Alignment.CenterVertically
                            ) {
                            // The box reserves 48dp whether a thumbnail or the 24dp centered icon
                            // is drawn, so the text column starts at the same position in both
                            // cases.
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.TopStart) {
                                if (imageForItem!=null) {
                                    MenuImage(imageForItem)
                                } else {
                                    Icon(painter = painterResource(R.drawable.download_48dp), contentDescription = null, modifier = Modifier.size(24.dp).align(Alignment.Center))
                                }
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            Column {
                                Text(LangState.getString(R.string.download_video), fontWeight = FontWeight.Bold)
                                // The title can wrap up to three lines, while the chips below are
                                // each limited to one line.
                                Text(videoItem.fileName.value, fontSize = 12.sp, maxLines = 3)
                                Row(verticalAlignment = Alignment.Top) {
                                    VideoTypeUI(video.videoType)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    // Quality and size chips are skipped when not positive, and
                                    // each chip's trailing spacer is skipped with it, so hidden
                                    // chips leave no gaps.
                                    if (video.quality > 0) {
                                        QualityUi(video.quality)
                                        Spacer(modifier = Modifier.width(4.dp))
                                    }
                                    if (video.fileSize > 0) {
                                        val fileSizeStr = video.fileSize.toFileSizeStr()
                                        Text(
                                            fileSizeStr,
                                            color = MaterialTheme.colorScheme.primary,
                                            fontSize = 12.sp,
                                            maxLines = 1
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                    }
                                    // Uses the variant's duration unless it is 0, then the item's
                                    // own. For example, a variant with 0 and an item with 125
                                    // gives 125, which is shown through toVideoDurationStr. Any
                                    // non-positive result hides the text.
                                    val themeDuration = video.durationSecond.let {
                                        it.takeIf { it != 0L } ?: videoItem.durationSecond
                                    }
                                    // Logs the chosen duration on every recomposition of this row.
                                    RR.i("视频时长:$themeDuration")
                                    if (themeDuration > 0) {
                                        Text(
                                            themeDuration.toVideoDurationStr(),
                                            fontSize = 12.sp,
                                            maxLines = 1
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                    }
                                }
                            }
                        }
                        // A thin, half-transparent divider separates the details row from the
                        // action row beneath it.
                        HorizontalDivider(modifier = Modifier.height(1.dp), color = DividerDefaults.color.copy(alpha = 0.5f))
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The weighted play area takes all width left over by the divider and
                            // playlist icon. When the activity is null, the tap does nothing.
                            Row(modifier = Modifier
                                .weight(1f)
                                .clickable(
                                    onClick = remember(activity, videoItem) {
                                        {
                                            if (activity != null) {
                                                PlayerEngine.startPreViewPlay(activity, videoItem)
                                            }
                                        }
                                    }
                                )
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    painter = painterResource(R.drawable.play_circle_24dp_ffffff),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    LangState.getString(R.string.play_online),
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            //添加到播放列表
                            VerticalDivider(
                                modifier = Modifier
                                    .height(24.dp)
                                    .padding(horizontal = 4.dp)
                            )
                            // PlayListIcon receives videoItem, including any thumbPath or imgUrl
                            // already written by the menu click.
                            PlayListIcon(videoItem)
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws the video row thumbnail with the same 48dp square, rounded, cropped style as the image row
 * preview, but without a click handler. It accepts Any because the model can be a path string, a
 * URL or thumbDisplayModel.
 */
@Composable
private fun MenuImage(imagePath: Any) {
    AsyncImage(
        imagePath,
        modifier = Modifier
            .width(48.dp)
            .clip(RoundedCornerShape(4.dp))
            .aspectRatio(1f),
        contentDescription = null,
        contentScale = ContentScale.Crop
    )
}
