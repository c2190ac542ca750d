/*
 * Lists the playlist grouped by site in a lazy column whose title row stays pinned while
 * scrolling. Each row comes from PlayListState.domainMapList, and its videos are looked up in
 * PlayListState.domainMap by the same domain. A row gets the small playing marker when the
 * player's current item is among those videos. A tap does nothing but write that domain into
 * playerModel.playListDomain, and the close button appears only when the list is shown as a side
 * panel.
 */
package com.torrovia.videolib.components.exoplayer.list.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.components.exoplayer.list.CloseButton
import com.torrovia.videolib.components.exoplayer.list.PlayingFlagSmall
import com.torrovia.videolib.components.exoplayer.list.fileSizeColor
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.player.PlayerModel

/**
 * 播放列表按网站分组，点击网站进入该网站的视频列表
 */
@Composable
fun ExoPlayListDomain(modifier: Modifier, playerModel: PlayerModel) {
    // The safe cast yields null when the playing item is not a VideoItem, and then no row is
    // marked as playing.
    val playingItem = playerModel.playItem.item as? VideoItem
    LazyColumn(modifier = modifier) {
        // The sticky header stays pinned at the top, and its opaque background hides cards
        // scrolling under it.
        stickyHeader {
            Row(
                modifier = Modifier
                    .background(Color(0xFF333333))
                    .fillMaxWidth()
                    .padding(start = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    LangState.getString(R.string.my_play_list),
                    modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                if (playerModel.isShowVideoListSide) {
                    CloseButton(playerModel)
                }
            }
        }
        // Rows are keyed by domain, so domains must be unique in domainMapList; LazyColumn throws
        // on a duplicate key.
        items(PlayListState.domainMapList, key = { it.domain }) { site ->
            val videos = PlayListState.domainMap[site.domain]
            // Identity (===) is used, so only the very same VideoItem instance marks the row and
            // an equal copy does not. A domain missing from domainMap makes videos null and
            // hasPlaying false.
            val hasPlaying = playingItem != null && videos?.any { it === playingItem } == true
            Card(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .clip(CardDefaults.shape)
                    .clickable { playerModel.playListDomain = site.domain },
                colors = CardDefaults.cardColors().copy(
                    containerColor = itemColor,
                    contentColor = Color.White
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = site.iconPath,
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        site.domain,
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    if (hasPlaying) PlayingFlagSmall(Modifier)
                    // The size of the looked-up list wins, and site.size is used only when the
                    // domain has no entry in domainMap; with 12 videos in the map the row shows 12
                    // even if site.size is 10.
                    Text(
                        "${videos?.size ?: site.size}",
                        color = fileSizeColor,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 4.dp)
                    )
                }
            }
        }
    }
}
