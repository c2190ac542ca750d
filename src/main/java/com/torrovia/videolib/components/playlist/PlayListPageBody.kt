/*
 * Builds the playlist page in Compose, showing either a flat grid of video cards or a grid of
 * per-domain folders that opens into that domain's videos. PlayListMode picks the layout from
 * OptionsGet.playlistViewMode and PlayListState.currentDomain. Domain card clicks call
 * PlayListEvent.onClick and then launch playListGridItemOnClick on the grid state that
 * PlayListPageBody receives. Video cards collect several state flows: download status, link
 * status, refresh status and radar item. From those they show badges, a link refresh button, an
 * overflow menu and a radar icon. PlayListState.isCheckedMode is read throughout to add
 * checkboxes, hide the per-item menu column and route back presses to
 * PlayListEvent.setCheckedModeAll(false).
 */
package com.torrovia.videolib.components.playlist

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.downloaded.folder.VideoCountRow
import com.torrovia.videolib.components.radar.RadarIcon
import com.torrovia.videolib.components.radar.RadarModel
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.VideoLinkStatus.LinkStatus
import com.torrovia.videolib.core.playlist.PlayListEvent
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.playlist.PlayListWebSite
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.ext.IfNotZero
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.ViewMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Page root: the caller's padding is applied around the list, while the refresh warning dialog and
 * radar model are composed beside it so they do not depend on the chosen layout.
 */
@Composable
fun PlayListPageBody(paddingValues: PaddingValues, playListGridState: LazyGridState) {
    Box(modifier = Modifier.padding(paddingValues)) {
        PlayListMode(playListGridState)
        // The BackHandler is only in composition while checked mode is on, so at other times a
        // back press goes to whatever handler sits below this page.
        if (PlayListState.isCheckedMode) {
            BackHandler { PlayListEvent.setCheckedModeAll(false) }
        }
    }
    RefreshLinkWarnDialog()
    // Both radar callbacks act on RadarState.currentPlayListVideoItem and do nothing when it is
    // null; opening the source URL also needs DownloadEngine.webViewEngine to exist.
    RadarModel(onOpenFromUrl = {
        RadarState.currentPlayListVideoItem.value?.let {
            DownloadEngine.webViewEngine?.onGo(it.fromUrl)
        }
    }, onReStart = { radarItem ->
        RadarState.currentPlayListVideoItem.value?.let {
            // The radar item passed by RadarModel is restarted against the current playlist video,
            // not against any video captured when this lambda was created.
            radarItem.clearAndReStart(it)
        }
    })
}

/**
 * Chooses between three views: list mode shows every video in PlayListState.list; folder mode
 * shows the domain grid until a domain is chosen, then that domain's videos.
 */
@Composable
fun PlayListMode(playListGridState: LazyGridState) {
    if (OptionsGet.playlistViewMode == ViewMode.ListMode) {
        //平铺模式
        PlayListModeList(PlayListState.list, playListGridState)
    } else {
        //Folder模式
        if (PlayListState.currentDomain == null) {
            PlayListModeGrid(playListGridState)
        } else {
            // If domainMap has no entry for the chosen domain, nothing is drawn in place of the
            // list.
            PlayListState.domainMap[PlayListState.currentDomain!!.domain]?.let {
                PlayListModeList(it, playListGridState)
            }
        }
    }
}

/**
 * Both the flat list and the single-domain view use this grid, and it is the one that takes the
 * shared playListGridState. Adaptive(300.dp) fits as many columns of at least 300dp as the width
 * allows. After 8dp padding on each side and 8dp gaps, a 400dp screen gets one column and a 700dp
 * screen gets two.
 */
@Composable
fun PlayListModeList(list: SnapshotStateList<VideoItem>, playListGridState: LazyGridState) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(300.dp),
        modifier = Modifier,
        state = playListGridState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items are keyed by uuid, so remembered per-card state such as the open menu flag follows
        // the video when the list changes. Lazy grids require these keys to be unique.
        itemsIndexed(list,
            key = { _, item -> item.uuid }
        ) { _, item ->
            PlayListItem(item)
        }
    }
}

/**
 * The domain grid builds its own default scroll state. The shared playListGridState is only handed
 * down to the cards for use after a click.
 */
@Composable
fun PlayListModeGrid(playListGridState: LazyGridState) {
    // Despite the name, this value is in dp units: half the screen width minus 16. On a 360dp
    // screen that gives 164, which is below 180, so cells are at least 164dp and two columns fit.
    // On an 800dp screen the 180 cap applies and four columns fit.
    val itemWidthPx = LocalConfiguration.current.screenWidthDp / 2 - 16
    val mixPixPerItem = 180
    val minSizeDp = min(itemWidthPx, mixPixPerItem).dp

    // The scope follows this composable's lifetime, so work launched from a card click is
    // cancelled if the grid leaves composition.
    val scope = rememberCoroutineScope()
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = minSizeDp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keyed by domain string, so each domain may appear only once in domainMapList.
        items(PlayListState.domainMapList, key = { it.domain }) { domainItem ->
            PlayListGridItem(domainItem, playListGridState, scope)
        }
    }
}

/**
 * One folder card per domain, showing its icon, its name, an unviewed-count badge and the total
 * video count.
 */
@Composable
fun PlayListGridItem(playListWebSite: PlayListWebSite, playListGridState: LazyGridState, scope: CoroutineScope) {
    // Counts the videos in this domain whose isView is false, read from domainMap on every
    // recomposition. A domain missing from the map counts as 0.
    val unDown = PlayListState.domainMap[playListWebSite.domain]?.count{ !it.isView } ?: 0
    // On click, the event is sent first, and then the coroutine runs playListGridItemOnClick with
    // the grid state that the list view will use.
    Card(
        modifier = Modifier
            .clip(CardDefaults.shape)
            .combinedClickable(
                onClick = {
                    PlayListEvent.onClick(playListWebSite)
                    scope.launch { playListGridItemOnClick(playListGridState) }
                },
                onLongClick = { PlayListEvent.onLongClick(playListWebSite) }
            )
    ) {
        Row(
            modifier = Modifier.padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (PlayListState.isCheckedMode) {
                // The checkbox writes straight to the site object's isChecked flag; no event is
                // sent.
                Checkbox(checked = playListWebSite.isChecked, onCheckedChange = { playListWebSite.isChecked = it })
            }
            Box(modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
            ) {
                // The same drawable serves as placeholder and error image, so a domain whose icon
                // is missing or fails to load still shows the default icon.
                AsyncImage(
                    model = playListWebSite.iconPath,
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .align(Alignment.Center),
                    placeholder = painterResource(R.drawable.web_site_icon),
                    error = painterResource(R.drawable.web_site_icon),
                )
            }
            Spacer(Modifier.width(4.dp))
            Column() {
                Text(
                    if (playListWebSite.domain.startsWith("www.")) {
                        playListWebSite.domain.substring(4)
                    } else {
                        playListWebSite.domain
                    },
                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge only appears when at least one video in the domain is unviewed.
                    if (unDown > 0) {
                        Badge(modifier = Modifier.padding(horizontal = 2.dp)) {
                            Text(unDown.toString())
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The total comes from playListWebSite.size, while the badge count comes
                        // from the domainMap list.
                        VideoCountRow(playListWebSite.size, MaterialTheme.colorScheme.primary, 14.dp)
                    }
                }
            }
        }
    }
}

/**
 * One video card: thumbnail, name, download and link status, and, outside checked mode, an
 * overflow menu and a radar icon.
 */
@Composable
fun PlayListItem(videoItem: VideoItem) {
    // The activity can be null. Then taps on the card do nothing and the link refresh button is
    // not shown.
    val activity = LocalActivity.current
    val duration = videoItem.durationSecond
    Card(
        modifier = Modifier
            .clip(CardDefaults.shape)
            .combinedClickable(
                onClick = { activity?.let { PlayListEvent.onClick(videoItem, it)  } },
                onLongClick = { PlayListEvent.onLongClick(videoItem) }
            )
    ) {
        Column() {
            // Inside apply, bare names such as isChecked, thumbPath, fileSize and videoLinkStatus
            // resolve to this videoItem's members.
            videoItem.apply {
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(Modifier.width(8.dp))
                    if (PlayListState.isCheckedMode) {
                        Checkbox(checked = isChecked, onCheckedChange = { isChecked = it })
                    }
                    Thumb(
                        model = thumbPath,
                        width = 90,
                        playPos = playPos,
                        durationSecond = durationSecond,
                        quality = quality,
                        hidePartNotView = isView,
                        onThumbClick = null
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // Starts as false until the download status flow emits, so the done icon
                        // can appear a frame late.
                        val downloaded = downloadStatusComb.collectAsState(false).value
                        Text(fileName.value, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                        Row (verticalAlignment = Alignment.CenterVertically) {
                            if (downloaded) {
                                Icon(
                                    painterResource(R.drawable.download_done),
                                    "downloaded",
                                    Modifier.size(20.dp),
                                    colorSuccess
                                )
                                Spacer(Modifier.width(4.dp))
                            }
                            WebIcon(fromUrl)
                            VideoTypeUI(videoType)
                            Spacer(Modifier.width(4.dp))
                            fileSize.IfNotZero {
                                Text(it.toFileSizeStr(), fontSize = 12.sp)
                            }
                            val linkStatus = videoLinkStatus.linkStatus.collectAsState().value
                            // The status area, with its spinner, text and refresh button, is only
                            // built when the link is not OK.
                            if (linkStatus != VideoLinkStatus.LinkStatus.OK) {
                                val refreshStatus = videoLinkStatus.refreshStatus.collectAsState().value
                                if (refreshStatus == VideoLinkStatus.RefreshStatus.REFRESHING ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier
                                            .size(18.dp)
                                            .padding(4.dp),
                                        strokeWidth = 1.dp)
                                }
                                // Defaults to the warn color. The when branches below switch it to
                                // the error color for network and web HTTP errors during the same
                                // composition, before the icon and text read it.
                                var color = colorWarn
                                val linkStatusText =
                                    if (refreshStatus == VideoLinkStatus.RefreshStatus.NONE) {
                                        when(linkStatus) {
                                            LinkStatus.NET_ERR -> {
                                                color = MaterialTheme.colorScheme.error
                                                LangState.getString(R.string.network_error)
                                            }
                                            LinkStatus.HTTP_CODE_ERR -> LangState.getString(R.string.link_invalid)
                                            LinkStatus.WEB_HTTP_ERR  -> {
                                                color = MaterialTheme.colorScheme.error
                                                if (videoLinkStatus.webHttpCode != 200) {
                                                    LangState.getString(R.string.error_with_param, videoLinkStatus.webHttpCode.toString())
                                                } else {
                                                    LangState.getString(R.string.network_error)
                                                }
                                            }
                                            else -> linkStatus.toString()
                                        }
                                    } else if (refreshStatus == VideoLinkStatus.RefreshStatus.WAIT) {
                                        LangState.getString(R.string.download_status_wait)
                                    } else {
                                        LangState.getString(R.string.refreshing)
                                    }
                                // The refresh button is only offered when idle. A click first
                                // hides the refresh-link warning and then asks UpdateVideoItem to
                                // update this video for the playlist.
                                if (activity != null && refreshStatus == VideoLinkStatus.RefreshStatus.NONE) {
                                    IconButton(
                                        onClick = {
                                            RefreshLinkWarn.show(false)
                                            UpdateVideoItem.updateForPlayList(activity, videoItem)
                                        },
                                        modifier = Modifier.size(18.dp)
                                    ) {
                                        Icon(
                                            painter = painterResource(R.drawable.radar),
                                            "more",
                                            tint = color
                                        )
                                    }
                                }
                                Text(linkStatusText, fontSize = 12.sp, color = color, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            }
                        }
                    }
                    // In checked mode the whole menu and radar column is left out, so the row only
                    // has checkbox, thumbnail and text.
                    if (!PlayListState.isCheckedMode) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Remembered per card. Because the grid is keyed by uuid, an open menu
                            // stays with its video.
                            val showMenu = remember { mutableStateOf(false) }
                            IconButton(onClick = { showMenu.value = true }) {
                                Icon(
                                    Icons.Default.MoreVert,
                                    "more",
                                    tint = if (isView) {
                                        MaterialTheme.colorScheme.outline
                                    } else {
                                        MaterialTheme.colorScheme.primary
                                    }
                                )
                                // The menu is composed inside the IconButton so the dropdown
                                // anchors to the button.
                                PlayListVideoItemMenu(
                                    videoItem, showMenu, true
                                )
                            }
                            val radar = videoItem.radarItem.collectAsState ()
                            // The radar icon's callback value is passed on with this video to
                            // RadarState.startForPlayListVideoItem.
                            RadarIcon(radar = radar.value) {
                                RadarState.startForPlayListVideoItem(videoItem, it)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Overflow menu for one video, which owns two pieces of state: the download submenu flag and the
 * rename flag. It passes both to PlayListVideoItemMenuItems so menu entries can open either one.
 */
@Composable
fun PlayListVideoItemMenu(
    videoItem: VideoItem,
    expandedMenu: MutableState<Boolean>,
    showShare: Boolean = true,
    toEdit: (() -> Unit)? = null,
) {
    val downShow = remember { mutableStateOf(false) }
    // The download submenu is only composed while its flag is true. It gets the outer menu state
    // too, and plays a chosen item through PlayerState.playVideoState.
    if (downShow.value) {
        PlayListItemMenuDownload(
            downloadMenuState = downShow,
            videoItem = videoItem,
            moreMenuState = expandedMenu,
            toPlay = {
                PlayerState.playVideoState(it)
            }
        )
    }
    val reName = remember { mutableStateOf(false) }
    // The rename composable is always composed with the reName flag. On completion it closes the
    // outer menu and shows a success toast.
    PlayListItemMenuRename(
        reName, videoItem, onComplete = {expandedMenu.value = false
            SysKit.toast(LangState.getString(R.string.settings_success))})
    // The DropdownMenu is only composed while expanded, and dismissing it simply sets the shared
    // flag back to false.
    if (expandedMenu.value) {
        DropdownMenu(expanded = expandedMenu.value, onDismissRequest = { expandedMenu.value = false }) {
            PlayListVideoItemMenuItems(toEdit, videoItem, showShare, reName, downShow,)
        }
    }
}
