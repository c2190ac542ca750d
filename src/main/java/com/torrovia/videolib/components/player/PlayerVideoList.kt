/*
 * Shows the in-player video list panel while viewModel.isShowVideoList is true.
 * PlayerVideoListEnter sizes the panel from the screen's dp dimensions, then picks a list. It
 * shows the folder browser (PlayerVideoList) when the view model has a VideoState. It falls back
 * to the flat play list (PlayListEnter) when it has only a VideoItem. The folder browser reads
 * subfolders and videos from viewModel.currentFolder's flows and builds rows through
 * FolderItemContent and VideoItemContent. FolderItem and VideoItem draw the single cards. Both
 * lists scroll once, when first composed, to the entry being played.
 */
package com.torrovia.videolib.components.player

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.components.lottie.VideoPlayingAnim
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.player.PlayerActionListener
import com.torrovia.videolib.player.PlayerViewModel

/**
 * Landscape renders only when isSide is true, and the other orientation only when isSide is false.
 * A caller that composes both a side and a non-side instance therefore gets exactly one panel.
 */
@Composable
fun PlayerVideoListEnter(playerActionListener: PlayerActionListener, viewModel: PlayerViewModel, isSide: Boolean){
    AnimatedVisibility(
        viewModel.isShowVideoList
    ) {
        val context = LocalContext.current
        // Both values come from Configuration and are already in dp, despite the pxToDp names, so
        // they feed .dp sizes directly.
        val pxToDpWidth = LocalConfiguration.current.screenWidthDp
        val pxToDpHeight = LocalConfiguration.current.screenHeightDp
        RR.i("screenHeight:  $pxToDpHeight,LocalConfiguration.current.screenHeightDp:${LocalConfiguration.current.screenHeightDp}")
        // Landscape is chosen only when width exceeds 1.2 × height. For example, 800×360 dp gives
        // 800 > 432, so the panel is 400 wide, 360 tall, and padded below the status bar. A
        // 400×380 screen fails the test and takes the portrait branch.
        if (pxToDpWidth > 1.2 * pxToDpHeight) {
            //横竖屏逻辑不同
            if (isSide) {
                val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
                // A VideoState takes priority. The flat play list is used only when videoState is
                // null. If videoItem is also null, the panel is left empty.
                viewModel.videoState?.let {
                    PlayerVideoList(playerActionListener,viewModel,it, pxToDpHeight, pxToDpWidth/2,topPadding)
                }?:run {
                    viewModel.videoItem?.let {
                        PlayListEnter(playerActionListener, viewModel, it, pxToDpHeight, pxToDpWidth/2,topPadding)
                    }
                }
            }
        } else {
            if (!isSide) {
                viewModel.videoState?.let {
                    // In portrait the panel spans the full width at two thirds of the height, with
                    // no extra top padding. For example, a height of 800 gives (800 ×
                    // 0.66).toInt() = 528.
                    PlayerVideoList(playerActionListener,viewModel,it, (pxToDpHeight*0.66f).toInt(), pxToDpWidth)
                }?:run {
                    viewModel.videoItem?.let {
                        PlayListEnter(playerActionListener, viewModel, it, (pxToDpHeight*0.66f).toInt(), pxToDpWidth)
                    }
                }

            }
        }
    }
}

/**
 * @param height 容器高度
 * @param width 容器宽度
 * @param topHeight 横屏时候额外top padding，因为是自己算的高度，需要自己手动加上，不然会覆盖statusBar的内容
 */
@Composable
fun PlayListEnter(playerActionListener: PlayerActionListener, viewModel: PlayerViewModel,videoItem:VideoItem, height:Int, width:Int, topHeight: Dp = 0.dp) {
    // A non-empty playListDomain selects that domain's list from domainMap. A missing key casts to
    // null, so nothing is rendered. An empty domain uses the shared PlayListState.list.
    val listState = if (viewModel.playListDomain.isNotEmpty()) {
        PlayListState.domainMap[viewModel.playListDomain] as SnapshotStateList<VideoItem>?
    } else {
        PlayListState.list
    }
    if (listState != null) {
        val lazyListState = rememberLazyListState()
        // Keyed on Unit, this runs once when the list enters composition. Later changes to
        // videoItem do not re-scroll. indexOf uses equality, and a missing item (-1) leaves the
        // list at the top.
        LaunchedEffect(Unit) {
            val index = listState.indexOf(videoItem)
            if (index>=0) {
                lazyListState.scrollToItem(index)
            }
        }
        LazyColumn(
            modifier = Modifier
                .background(Color.Black)
                .width(width.dp)
                .height(height.dp)
                .padding(top = topHeight),
            state = lazyListState
        ) {
            // Items are keyed by uuid, and LazyColumn requires keys to be unique. Each row gets
            // the whole list, the playing item and its index, so it can mark itself as current.
            items(listState.size, key = { listState[it].uuid }) { index ->
                PlayListItemContent(
                    listState,
                    videoItem,
                    playerActionListener,
                    index
                )
            }
        }
    }
}

/**
 * @param height 容器高度
 * @param width 容器宽度
 * @param topHeight 横屏时候额外top padding，因为是自己算的高度，需要自己手动加上，不然会覆盖statusBar的内容
 */
@Composable
fun PlayerVideoList(playerActionListener: PlayerActionListener, viewModel: PlayerViewModel,videoState:VideoState, height:Int, width:Int, topHeight: Dp = 0.dp){
    // Back moves up one folder at a time until the root, compared by identity. At the root, back
    // hides the panel instead. It is only intercepted while this list is composed.
    BackHandler {
        if (viewModel.currentFolder!==FolderRepository.root) {
            viewModel.currentFolder = FolderRepository.getFolderState(viewModel.currentFolder.parentId)
        }else{
            viewModel.isShowVideoList = false
        }
    }
    val lazyListState = rememberLazyListState()
    LaunchedEffect(Unit) {
        // The offset reads the flows' current values once, not their collected state. Subfolder
        // rows come before videos, so their count is added. For example, with 3 subfolders and the
        // video at position 2, it scrolls to item 5.
        val index = viewModel.currentFolder.videosFlow.value.indexOf(videoState)
        if (index>=0) {
            lazyListState.scrollToItem(index+viewModel.currentFolder.subFoldersFlow.value.size)
        }
    }
    val activity  = LocalActivity.current
    // Collecting through currentFolder means that a folder change triggers recomposition. This
    // comes from the BackHandler or from a folder click. The new folder's flows are then
    // collected, and the rows swap to its contents.
    val videos = viewModel.currentFolder.videosFlow.collectAsState().value
    val subFolders = viewModel.currentFolder.subFoldersFlow.collectAsState().value
    LazyColumn(
        modifier = Modifier
            .background(Color.Black)
            .width(width.dp)
            .height(height.dp)
            .padding(top = topHeight),
        state = lazyListState
    ) {
        // The header stays pinned at the top while folders and videos scroll beneath it.
        stickyHeader {
            PlayerVideoListHeader(viewModel)
        }
        items(subFolders.size, key = {subFolders[it].id}, itemContent = FolderItemContent(subFolders,activity,viewModel))
        items(videos.size,key = {videos[it].id}, itemContent = VideoItemContent(videos,viewModel,playerActionListener))
    }
}

/**
 * The whole card is clickable and hands its own folderState back to onClick. The title appends
 * sunCount in parentheses. The second line shows the total size and a localized video count.
 */
@Composable
internal fun FolderItem(folderState: FolderState,onClick:(FolderState)->Unit){
    Card (Modifier
        .padding(horizontal = 8.dp, vertical = 4.dp)
        .clickable { onClick(folderState) }, colors = CardDefaults.cardColors().copy(
        containerColor = Color(0xFF333333), contentColor = Color.White
    )
    ){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            Box(
            ) {
                BadgedBox(badge = {
                    FolderItemBadge(folderState)
                }, modifier = Modifier.padding(4.dp)) {
                    FolderItemBadgeContent(folderState)
                }

            }
            Column(Modifier.weight(1f)) {
                // The count is passed as a string into the n_videos resource through LangState,
                // not through the Context.
                val videoCountText = LangState.getString(R.string.n_videos, folderState.videoCount.toString())
                Text(text = "${folderState.folderName}(${folderState.sunCount})", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(text = "${folderState.fileSizeTotal.toFileSizeIntStr()},${videoCountText}", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            }


        }
    }
}

/**
 * Renders one video card: an 80-size thumbnail with its duration, the name, the type label and the
 * file size. isView is forwarded as hidePartNotView, and onClick receives this card's videoState.
 */
@Composable
internal fun VideoItem(videoState: VideoState,isCurrent:Boolean,onClick:(VideoState)->Unit){
    Card (Modifier
        .padding(horizontal = 8.dp, vertical = 4.dp)
        .clickable { onClick(videoState) }, colors = CardDefaults.cardColors().copy(containerColor = Color(0xFF333333), contentColor = Color.White)){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp), ) {
            Box(
            ) {
                Thumb(
                    videoState.thumbPath,
                    80,
                    durationSecond = videoState.durationSec,
                    hidePartNotView = videoState.isView,
                ) {}
                // Declared after Thumb inside the same Box, the 30dp translucent square draws on
                // top of the thumbnail. It centres the playing animation there, but only for the
                // current video.
                if(isCurrent){
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(30.dp)
                            .background(
                                color = Color.Black.copy(alpha = 0.5f),
                                shape = RoundedCornerShape(2.dp),
                            )) {
                        VideoPlayingAnim(modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center))
                    }
                }
            }
            Spacer(Modifier.width(4.dp))
            Column {
                // Names longer than two lines are cut with an ellipsis, so every card keeps a
                // bounded height.
                Text(fontWeight = FontWeight.Bold, maxLines = 2,text= videoState.nameState, overflow = TextOverflow.Ellipsis)
                Row {
                    VideoTypeUI(videoState.videoType)
                    Spacer(Modifier.width(4.dp))
                    Text(text= videoState.fileSize.toFileSizeIntStr(),color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)

                }
            }


        }
    }
}
