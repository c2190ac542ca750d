/*
 * Renders one entry of the player's video list as a card: a thumbnail with a marker when it is the
 * entry now playing, then as much detail as the given width allows, then the creation time. The
 * width in dp chooses the layout. At 140 or below only the thumbnail and time appear, above 140
 * the name and any conversion or export progress are added, and above 200 a source, type and size
 * row plus a column with the overflow menu and radar icon are added. Every callback is handed the
 * same VideoState. The only local state is whether the menu is open, and the radar icon follows a
 * flow collected from the VideoState.
 */
package com.torrovia.videolib.components.exoplayer.list.videostate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.downloaded.video.CreateTimeUi
import com.torrovia.videolib.components.downloaded.video.VideoStateItemMenu
import com.torrovia.videolib.components.exoplayer.list.PlayingFlag
import com.torrovia.videolib.components.exoplayer.list.fileSizeColor
import com.torrovia.videolib.components.exoplayer.list.itemColor
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.components.radar.RadarIcon
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.ext.toPercentIntStr

/**
 * onClick, onBeforeDel and onRadarStart are each called with videoState itself, so the caller
 * never needs to map a position back to an item.
 */
@Composable
fun ExoListVideoStateItem(
    videoState: VideoState,
    isCurrent:Boolean,
    widthDp:Int,
    onClick: (VideoState) -> Unit,
    onBeforeDel: (VideoState) -> Unit,
    onRadarStart: (VideoState) -> Unit,
) {
    // Clipping to CardDefaults.shape before clickable keeps the press ripple inside the card's
    // rounded outline, and the white content colour becomes the default for the texts and icons
    // inside.
    Card(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(CardDefaults.shape)
            .clickable {
                onClick(videoState)
            },
        colors = CardDefaults.cardColors().copy(
            containerColor = itemColor,
            contentColor = Color.White
        )
    ) {
        Column{
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Box stacks PlayingFlag over the thumbnail, with the flag centred on it.
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The height is passed to Thumb as a whole number for its quality value, and
                    // playPos with durationSec let it show how far playback has reached.
                    Thumb(
                        model = videoState.thumbPath,
                        width = 80,
                        playPos = videoState.playPos,
                        durationSecond = videoState.durationSec,
                        quality = videoState.height.toInt(),
                        hidePartNotView = videoState.isView,
                    ) {}
                    // Only the row marked as current gets the playing marker.
                    if(isCurrent) {
                        PlayingFlag(Modifier.align(Alignment.Center))
                    }
                }

                Spacer(Modifier.width(4.dp))
                // For example, widthDp 120 fails this test and shows only the thumbnail, 180 shows
                // name and progress, and 240 also shows the detail row and the menu column.
                if(widthDp!=0 && widthDp > 140  ){
                    // Weight 1f gives this column the width left after the thumbnail and the menu
                    // column, so a long name wraps to two lines and then ellipsizes instead of
                    // pushing the menu out.
                    Column(
                        Modifier.weight(1f)
                    ) { //Items Right

                        Text(
                            videoState.nameState,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        if(widthDp > 200 ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {

                                // The web icon appears only when a source URL is recorded; the
                                // type label and file size always follow.
                                if (videoState.fromUrl.isNotEmpty()) WebIcon(videoState.fromUrl)
                                VideoTypeUI(videoState.videoType)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    videoState.fileSize.toFileSizeIntStr(),
                                    color = fileSizeColor,
                                    fontSize = 13.sp,
                                    maxLines = 1,
                                )
                            }

                        }



                        // Conversion and export are checked separately, so both progress lines can
                        // show at once, each as a localized label followed by a bracketed
                        // percentage.
                        if(videoState.isConverting)
                           Text(
                               LangState.getString(R.string.converting) +"[" + videoState.convertingProgress.toPercentIntStr() + "]",
                                color = colorWarn,
                                fontSize = 12.sp, maxLines = 1
                            )
                        if(videoState.isExporting)
                           Text(
                               LangState.getString(R.string.exporting_video) +"["+ videoState.exportingProgress.toPercentIntStr() + "]",
                                color = colorWarn,
                                fontSize = 12.sp, maxLines = 1
                            )

                    }// item right Column

                    if(widthDp > 200 ) {
                        // The open flag is remembered only while this branch is composed, so
                        // crossing the 200 threshold drops it and the menu returns to closed.
                        val expandedMenu: MutableState<Boolean> = remember { mutableStateOf(false) }

                        Column (
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Tapping the button only sets the flag; VideoStateItemMenu shares the
                            // same MutableState object, so it reads that flag to decide whether it
                            // is showing.
                            IconButton(
                                onClick = { expandedMenu.value = true; }
                            ) {
                                Icon(
                                    Icons.Default.MoreVert, contentDescription = "more"
                                )
                                // The delete hook is wrapped so that the menu's parameterless
                                // callback still passes this row's videoState upward.
                                VideoStateItemMenu(
                                    videoState = videoState, expandedMenu,
                                    isBaseExpandedMenu = false,
                                    onBeforeDel = { onBeforeDel(videoState) }, )
                            }
                            // collectAsState subscribes to the radar flow, so the icon recomposes
                            // whenever the radar item changes.
                            val radarItem by videoState.radarItem.collectAsState()
                            // Tapping the radar icon starts radar for this entry through
                            // onRadarStart.
                            RadarIcon(radarItem) {
                                onRadarStart(videoState)
                            }
                        }

                    }
                }
            }
            // The creation time comes from the download entity and is shown under the row at every
            // width.
            CreateTimeUi(videoState.downloadEntity.createTime)
        }
    }
}
