/*
 * Shows the current folder's subfolders and then its files as one scrolling side list for the
 * player, outside radar mode. On first composition it scrolls to the video that is playing. A
 * sticky header holds a back button, the folder name, a filter row and an optional close button.
 * Tapping a folder, or going back, sets `playerModel.currentFolder` and
 * `FolderAction.currentFolderState` to the same folder and recomputes its filtered files. File
 * rows pass play and delete requests to `playerModel.playerActionListener`, or start radar through
 * the activity and switch the list to mode 2.
 */
package com.torrovia.videolib.components.exoplayer.list.videostate

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.components.exoplayer.list.CloseButton
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.player.PlayerModel

/**
 * 非雷达模式
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VideoStateList(
    modifier: Modifier,
    playerModel: PlayerModel,
    onChangeVideoListMode: (Int) -> Unit,
) {
    // The effect is keyed on `Unit`, so it runs once when this list enters composition, not on
    // each folder change.
    val listState = rememberLazyListState()
    val videoState = playerModel.playItem.item as? VideoState
    LaunchedEffect(Unit) {
        // The video's position in `videosFlow` is shifted by the subfolder count because folder
        // items come before file items. For example, with 3 subfolders and the video at position
        // 2, it scrolls to item 5.
        val index = playerModel.currentFolder.videosFlow.value.indexOf(videoState)
        if (index >= 0) {
            listState.scrollToItem(index + playerModel.currentFolder.subFoldersFlow.value.size)
        }
    }

    val activity = LocalActivity.current
    // Radar is offered only when the hosting activity implements `WebViewInject`.
    val webview = activity as? HideWebViewState.WebViewInject //如果为null，则为非雷达相关

    // Every row uses this width, which starts at 200 until the first layout pass replaces it with
    // the list's measured width converted from pixels to dp.
    var widthDp by remember { mutableIntStateOf(200) }
    val context = LocalContext.current

    // Files start as an empty list until `allFilesCombine` emits, while folders read the current
    // value of their StateFlow at once.
    val files = playerModel.currentFolder.allFilesCombine.collectAsState(emptyList()).value
    val folders = playerModel.currentFolder.subFoldersFlow.collectAsState().value
    LazyColumn(
        modifier = modifier.onGloballyPositioned { coords ->
            widthDp = coords.size.width.pxToDp(context)
        },
        state = listState,
    ) {
        stickyHeader {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp)
                        .background(Color(0xFF333333)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The check compares references, so the back button is hidden only when the
                    // current folder is the very root instance.
                    if (playerModel.currentFolder !== FolderRepository.root) {
                        // Going up sets both the player and `FolderAction` to the parent folder,
                        // so the two stay pointing at the same folder before its filtered files
                        // are recomputed.
                        IconButton(onClick = {
                            playerModel.currentFolder =
                                FolderRepository.getFolderState(playerModel.currentFolder.parentId)
                            FolderAction.currentFolderState = playerModel.currentFolder
                            FolderAction.currentFolderState.calFilterFiles()
                        }, content = ExoListVideoStateSingletons.backArrowIcon)
                    }
                    Text(
                        playerModel.currentFolder.folderName,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )

                    if (playerModel.isShowVideoListSide) {
                        CloseButton(playerModel)
                    }
                }
                // The filter row is shown for display only, between the title bar and the divider.
                ExoListVideoStateSingletons.disabledFilterRow()

                CompositionLocalProvider(LocalContentColor provides Color.White) {
                    HorizontalDivider()
                }
            }
        }
        // The key prefixes "folder_" and "file_" stop a folder id and a file id from clashing as
        // keys in the same list.
        items(
            folders,
            key = { "folder_" + it.id },
            contentType = { null }
        ) { folder ->
            val selected by remember {
                // `remember` has no keys, so this is worked out once, on the item's first
                // composition. A folder is marked when it holds the playing video directly or
                // contains the video's folder, and never when nothing of type `VideoState` is
                // playing.
                mutableStateOf(
                    if (videoState != null) (videoState.folderId == folder.id || folder.contains(
                        FolderRepository.getFolderState(
                            videoState.folderId
                        )
                    )) else false
                )
            }

            val onFolderClick: (fd: FolderState) -> Unit = { fd ->
                if (activity != null) {
                    if (fd.isLock.value) {
                        // A locked folder is opened only inside the verify callback, so if
                        // verification does not pass the current folder stays unchanged.
                        FolderAction.onVerify(activity) {
                            playerModel.currentFolder = fd
                            FolderAction.currentFolderState = fd
                            FolderAction.currentFolderState.calFilterFiles()
                        }
                    } else {
                        playerModel.currentFolder = fd
                        FolderAction.currentFolderState = fd
                        FolderAction.currentFolderState.calFilterFiles()
                    }
                }
            }
            ExoListFolderItem(folder, selected, widthDp, onFolderClick)
        }


        items(
            files,
            key = { "file_" + it.downloadEntity.id },
            contentType = { null }
        ) {
            // Only `VideoState` entries get a row; any other entry in `files` draws nothing. A row
            // is marked as selected only when it is the same instance as the playing video.
            if (it is VideoState) {
                val selected = it === videoState
                ExoListVideoStateItem(
                    it,
                    selected,
                    widthDp,
                    { clickedVideoState ->
                        playerModel.playerActionListener.onPlayVideoState(clickedVideoState)
                    },
                    { delVideoState ->
                        playerModel.playerActionListener.onBeforeDelVideoState(delVideoState)
                    },
                ) { radarVS ->
                    if (webview != null) {
                        // The radar item is stored on the play item before the mode changes to 2,
                        // so the radar view finds it already set.
                        val radarItem = RadarState.startForVideoStateFromExoPlayer(radarVS, webview)
                        playerModel.playItem.radarItem = radarItem
                        onChangeVideoListMode(2)
                    }
                }
            }
        }
    }
}
