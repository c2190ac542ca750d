/*
 * Renders a lazy list of radar seeds read from RadarState.radarSeedList. Each seed is a VideoState
 * or VideoItem, and its radarItem flow is collected to build a clickable card. The card shows a
 * thumbnail, a radar icon, the title, a playing flag and a progress count. Tapping a card stores
 * that radar in model.playItem.radarItem. A sticky header with a close button is added only when
 * the list is shown at the side.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.exoplayer.list.CloseButton
import com.torrovia.videolib.components.exoplayer.list.PlayingFlagSmall
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.components.lottie.RadarAnim
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.player.PlayerModel
import androidx.compose.foundation.background
import androidx.compose.ui.text.font.FontWeight

@Composable
fun ExoRadarGroups(modifier: Modifier, model: PlayerModel) {
	LazyColumn(modifier = modifier) {
		// The header is sticky only in side mode, so in other modes the list starts directly with
		// seed cards.
		val isShowVideoListSide = model.isShowVideoListSide
		if (isShowVideoListSide) {
			stickyHeader {
				ExoRadarGroupsHeader(model)
			}
		}
		
		// Each key comes from the seed's hashCode, so seeds in this list must hash differently:
		// LazyColumn throws on duplicate keys.
		val radarSeedList = RadarState.radarSeedList
		items(
			count = radarSeedList.size,
			key = { radarSeedList[it].hashCode() },
		) {
			ExoRadarGroupsSeed(radarSeedList[it], model)
		}
	}
}

@Composable
fun ExoRadarGroupVideoState(videoState: VideoState, isPlayingCurrentRadar: Boolean, onClick: (RadarItem) -> Unit) {
	// A seed whose radar flow still holds null draws nothing. A null thumbPath becomes an empty
	// string for AsyncImage.
	val radarItem = videoState.radarItem.collectAsState().value
	radarItem ?: return
	
	ExoRadarGroupItem(radarItem, isPlayingCurrentRadar, videoState.thumbPath ?: "", videoState.nameState, onClick)
}

@Composable
fun ExoRadarGroupVideoItem(videoItem: VideoItem, isPlayingCurrentRadar: Boolean, onClick: (RadarItem) -> Unit) {
	// Same path as the VideoState version, but the title comes from the item's fileName state
	// instead of nameState.
	val radarItem = videoItem.radarItem.collectAsState().value
	radarItem ?: return
	
	ExoRadarGroupItem(
		radarItem,
		isPlayingCurrentRadar,
		videoItem.thumbPath ?: "",
		videoItem.fileName.value,
		onClick,
	)
}

@Composable
fun ExoRadarGroupItem(radarItem: RadarItem, isPlayingCurrentRadar: Boolean, image: Any, title: String, onClick: (RadarItem) -> Unit) {
	// Clipping to the card shape comes before clickable, so the press ripple stays inside the
	// rounded corners.
	val cardModifier = Modifier
		.fillMaxWidth()
		.padding(horizontal = 8.dp, vertical = 4.dp)
		.clip(CardDefaults.shape)
	
	// The container colour comes from the shared itemColor. Content defaults to white, so icons
	// inside inherit it.
	Card(
		cardModifier.clickable { onClick(radarItem) },
		colors =
			CardDefaults.cardColors().copy(
				containerColor = itemColor,
				contentColor = Color.White
			),
	) {
		Row(
			modifier = Modifier.padding(8.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			AsyncImage(
				modifier = Modifier
					.size(50.dp)
					.clip(CircleShape),
				model = image,
				contentDescription = null,
				contentScale = ContentScale.Crop,
			)
			
			val iconOffset0 = if (LocalLayoutDirection.current == LayoutDirection.Rtl) 10.dp else (-10).dp
			ThisRadarIcon(
				modifier = Modifier.offset(x = iconOffset0),
				radarItem,
			)
			
			// A weight of 1 lets the text column take all width left over, which keeps the arrow
			// pinned at the row's end.
			Column(
				modifier = Modifier.weight(1f),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
			) {
				Text(
					text = title,
					color = Color.White,
					fontSize = 13.sp,
					overflow = TextOverflow.Ellipsis,
					maxLines = 2,
				)
				
				RadarInfo(radarItem, isPlayingCurrentRadar)
			}
			
			val iconColor = Color.White
			val arrowIconModifier = Modifier.size(40.dp)
			Icon(
				imageVector = Icons.AutoMirrored.Default.KeyboardArrowRight,
				contentDescription = null,
				modifier = arrowIconModifier,
				tint = iconColor,
			)
		}
	}
}

@Composable
fun RadarInfo(radarItem: RadarItem, isPlayingCurrentRadar: Boolean) {
	Row(
		modifier = Modifier,
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The small playing flag is drawn before the counter, so it leads the row when both show.
		if (isPlayingCurrentRadar) {
			PlayingFlagSmall(Modifier)
		}
		
		// All three values are collected as state, so the counter recomposes whenever the radar
		// records a failure, a find or new links.
		val failCount = radarItem.failCount.collectAsState().value
		val allLinkList = radarItem.allLinkList.collectAsState().value
		val foundItemNum = radarItem.foundItemNum.collectAsState().value
		
		// The counter appears only once links exist. With 2 failed, 3 found and 10 links, it reads
		// "5/10", counting links already handled against the total.
		if (allLinkList.isNotEmpty()) {
			Spacer(Modifier.width(8.dp))
			Text(
				text = "${failCount + foundItemNum}/${allLinkList.size}",
				color = Color.White.copy(alpha = 0.7f),
				fontSize = 12.sp,
				maxLines = 1,
			)
		}
	}
}

@Composable
private fun ThisRadarIcon(modifier: Modifier, radarItem: RadarItem) {
	// The flow starts as false, so the static radar icon shows until the first emission, and the
	// animation replaces it while running.
	val isRadarRunning by radarItem.isRadarRunning.collectAsState(initial = false)
	if (isRadarRunning) {
		RadarAnim(modifier.size(50.dp))
	} else {
		Icon(
			painter = painterResource(R.drawable.radar),
			contentDescription = null,
			modifier = modifier.size(50.dp),
			tint = colorSuccess,
		)
	}
}

//雷达分组列表的标题（侧边显示时带收起按钮）
@Composable
fun ExoRadarGroupsHeader(model: PlayerModel) {
	// The title text takes weight 1 and the close button keeps its own size at the end of the dark
	// bar.
	Row(
		modifier = Modifier
			.background(Color(0xFF333333))
			.fillMaxWidth()
			.padding(start = 8.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		Text(
			LangState.getString(R.string.radar),
			modifier = Modifier.weight(1f),
			color = Color.White,
			fontSize = 16.sp,
			fontWeight = FontWeight.Bold,
			maxLines = 1,
		)
		CloseButton(model)
	}
}

//一个雷达种子（视频或播放列表项）；点击进入它的雷达链接列表
@Composable
fun ExoRadarGroupsSeed(seed: Any, model: PlayerModel) {
	// The playing item is read once per recomposition and compared by reference in isPlayingIn
	// against each link's videoItem value.
	val playing = model.playItem.item
	// Selecting a radar only assigns it to playItem. What follows depends on how playItem reacts.
	val onClick: (RadarItem) -> Unit = { model.playItem.radarItem = it }
	// Seeds of any other type match no branch and produce no row.
	when (seed) {
		is VideoState -> {
			val radarItem = seed.radarItem.collectAsState().value
			// The radar is collected here too, because the playing flag needs it. A null radar
			// gives false, and the child then draws nothing anyway.
			ExoRadarGroupVideoState(seed, radarItem != null && isPlayingIn(radarItem, playing), onClick)
		}
		is VideoItem -> {
			val radarItem = seed.radarItem.collectAsState().value
			ExoRadarGroupVideoItem(seed, radarItem != null && isPlayingIn(radarItem, playing), onClick)
		}
	}
}

//正在播放的视频是否来自这个雷达
private fun isPlayingIn(radarItem: RadarItem, playing: Any?): Boolean =
	playing != null && radarItem.allLinkList.value.any { it.videoItem.value === playing }
