/*
 * Renders a playlist as a lazily scrolled column of video cards under a pinned header.
 * ExoPlayListVideoItem measures its own width, scrolls once to the playing entry, and binds the
 * header to playerModel.playListDomain. It draws each entry through VideoItem, passing callbacks
 * that send play, delete and radar actions back to playerModel. VideoItem picks how much detail to
 * show from the measured width in dp. That width is state written after layout, so the cards
 * recompose whenever the column is resized.
 */
package com.torrovia.videolib.components.exoplayer.list.playlist

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.exoplayer.list.CloseButton
import com.torrovia.videolib.components.exoplayer.list.PlayingFlag
import com.torrovia.videolib.components.exoplayer.list.fileSizeColor
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.components.playlist.PlayListVideoItemMenu
import com.torrovia.videolib.components.radar.RadarIcon
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.player.PlayerModel
import com.torrovia.videolib.player.VideoItemFrom

@Composable
fun ExoPlayListVideoItem(
    modifier: Modifier,
    playerModel: PlayerModel,
    list: SnapshotStateList<VideoItem>,
    onChangeVideoListMode:(Int) -> Unit
) {
    val listState = rememberLazyListState()
    // Null when the playing item is not a VideoItem; then no card is marked current and no scroll
    // happens.
    val playingItem = playerModel.playItem.item as? VideoItem

    // Keyed on Unit, so this runs once when the list enters composition and later track changes do
    // not scroll. indexOf uses equals and gives -1 for a missing or null item, which skips the
    // scroll.
    LaunchedEffect(Unit) {
        val index = list.indexOf(playingItem)
        if(index >= 0) listState.scrollToItem(index)
    }

    val context = LocalContext.current
    // Null when the hosting activity does not implement WebViewInject; the radar callback below
    // then does nothing.
    val windowInfo = LocalActivity.current as? HideWebViewState.WebViewInject
    // Holds 200 until the first layout pass. VideoItem needs more than 200 for its size row and
    // menu, so before measuring, cards show only the thumbnail and title.
    val widthDp = remember { mutableIntStateOf(200) }

    LazyColumn(
        modifier = modifier.onGloballyPositioned {
            // Converts the measured pixel width to dp on every layout; writing the state
            // recomposes the cards with the new thresholds.
            widthDp.intValue = it.size.width.pxToDp(context)
        },
        state = listState,
    ) {
        // Stays pinned at the top while the items scroll beneath it.
        stickyHeader{
            Row(
                modifier = Modifier
                    .background(Color(0xFF333333))
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton({
                    // Back writes playListDomain, the same value the header title shows.
                    playerModel.playListDomain = ""
                }) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Play List Select",
                        tint = Color.White
                    )
                }

                Text(playerModel.playListDomain,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // The close button appears only in side-panel mode.
                if(playerModel.isShowVideoListSide) {
                    CloseButton(playerModel)
                }
            }
        }

        // Keying by uuid keeps per-card remembered state, such as the menu's expanded flag, with
        // its item across inserts and deletions. LazyColumn rejects duplicate keys, so uuids must
        // be unique within the list.
        items(list, key = { videoItem -> videoItem.uuid }) { videoItem ->
            val isCurrent = videoItem === playingItem
            VideoItem(videoItem, isCurrent, widthDp.intValue, { clickVideo ->
                playerModel.playerActionListener.onPlayVideoItem(
                    clickVideo,
                    VideoItemFrom.PlayList,
                    null
                )
            }, {
                // Uses the row's captured item, because VideoItem's delete callback takes no
                // argument.
                playerModel.playerActionListener.onBeforeDelPlayListVideoItem(videoItem)
            }) {
                if (windowInfo != null) {
                    // The radar result is stored on the playing item before the mode switch, so
                    // the next list mode can read it.
                    val radarItem = RadarState.startForVideoItemFromExoPlayer(it, windowInfo)
                    playerModel.playItem.radarItem = radarItem

                    onChangeVideoListMode(2)
                }
            }
        }
    }
}

/**
 * Shows one card, adding detail as the width grows. For example, 120 dp shows only the thumbnail,
 * 150 adds the title, 220 adds the size row, menu and radar, and 260 adds the download icon and
 * video type.
 */
@Composable
fun VideoItem(
    videoItem: VideoItem,
    isCurrent: Boolean,
    widthDp: Int,
    onItemClick: (VideoItem) -> Unit,
    onBeforeDel: () -> Unit,
    onRadarStart: (VideoItem) -> Unit
) {
    Card(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(CardDefaults.shape)
            .clickable { onItemClick(videoItem) }
        ,
        colors = CardDefaults.cardColors().copy(
            containerColor = itemColor,
            contentColor = Color.White,
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
            ,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                Thumb(videoItem.thumbPath, 80,
                    videoItem.playPos, videoItem.durationSecond, hidePartNotView = videoItem.isView, onThumbClick = {}
                )
                // Centers the playing marker over the thumbnail.
                if(isCurrent) PlayingFlag(modifier = Modifier.align(Alignment.Center))
            }

            // Starts as false until downloadStatusComb emits, so the download icon can appear
            // after the first frame.
            val downloaded by videoItem.downloadStatusComb.collectAsState(false)

            // At 140 dp or less, only the thumbnail is drawn, with no title, menu or radar.
            if(widthDp != 0 && widthDp > 140){
                Spacer(modifier = Modifier.width(4.dp))

                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = videoItem.fileName.value,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )

                    if(widthDp > 200) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if(widthDp > 240) {
                                if(downloaded) {
                                    Icon(
                                        painter = painterResource(R.drawable.download_done),
                                        contentDescription = "downloaded",
                                        modifier = Modifier
                                            .size(20.dp),
                                        tint = colorSuccess,
                                    )

                                    Spacer(modifier = Modifier.width(4.dp))
                                }

                                VideoTypeUI(videoItem.videoType)
                                Spacer(modifier = Modifier.width(4.dp))
                            }

                            // Reads the size from the item's download record; zero or a negative
                            // value hides the size text.
                            val fileSize = videoItem.getDownloadVideoItem().fileSize
                            if(fileSize > 0){
                                Text(
                                    text = fileSize.toFileSizeIntStr(),
                                    color = fileSizeColor,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                }

                if(widthDp > 200) {
                    Column(
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Remembered inside a keyed item, so each card keeps its own open or
                        // closed state.
                        val expandedMenuPlayList = remember { mutableStateOf(false) }
                        IconButton(
                            onClick = { expandedMenuPlayList.value = true }
                        ) {
                            Icon(Icons.Default.MoreVert, "more")
                            // The menu sits inside the button's content and shares
                            // expandedMenuPlayList, so the click above opens it and the menu can
                            // close it.
                            PlayListVideoItemMenu(videoItem, expandedMenuPlayList, false, onBeforeDel)
                        }

                        //关联一下状态
                        val radarItem by videoItem.radarItem.collectAsState()
                        // The tap goes to onRadarStart; in the list above it acts only when
                        // windowInfo is present.
                        RadarIcon(radarItem) {
                            onRadarStart(videoItem)
                        }
                    }
                }
            }
        }
    }
}
