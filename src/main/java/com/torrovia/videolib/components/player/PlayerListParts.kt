/*
 * Builds two pieces of the playlist screen: a card row for one VideoItem and a three-item overflow
 * menu. The row only reports taps through onItemClick and never changes the item itself. The menu
 * keeps its open state locally. It acts by raising isShowSetting or isShowSpeedChoice on the
 * PlayerViewModel or by calling onFinish, and it closes itself first in each case.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.exoplayer.list.PlayingFlag
import com.torrovia.videolib.components.img.Thumb
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.player.PlayerViewModel

//旧版播放器的播放列表行
@Composable
fun PlayerPlayListItem(item: VideoItem, isPlayingItem: Boolean, onItemClick: (VideoItem) -> Unit) {
    // The entire card is the tap target and hands the same item back. Its dark container and white
    // content colours are fixed and do not follow the theme.
    Card(
        Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clickable { onItemClick(item) },
        colors = CardDefaults.cardColors().copy(containerColor = Color(0xFF333333), contentColor = Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
        ) {
            Box {
                // The thumbnail is 80 wide and gets the saved play position and the duration in
                // seconds. The playing marker is drawn over its centre only for the current item.
                Thumb(item.thumbPath, 80, item.playPos, item.durationSecond, hidePartNotView = item.isView, onThumbClick = null)
                if (isPlayingItem) PlayingFlag(Modifier.align(Alignment.Center))
            }
            Spacer(Modifier.width(4.dp))
            Column {
                // Long names stop at two lines with an ellipsis.
                Text(fontWeight = FontWeight.Bold, maxLines = 2, text = item.fileName.value, overflow = TextOverflow.Ellipsis)
                Row {
                    VideoTypeUI(item.videoType)
                    Spacer(Modifier.width(4.dp))
                    // The size comes from the item's download record. A value of 0 or less is
                    // treated as unknown, and no size label is shown.
                    val fileSize = item.getDownloadVideoItem().fileSize
                    if (fileSize > 0) {
                        Text(text = fileSize.toFileSizeIntStr(), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

//旧版播放器的更多菜单：设置、倍速、关闭播放
@Composable
fun MoreMenu(viewModel: PlayerViewModel, onFinish: (Boolean) -> Unit) {
    // Remembered per menu instance. Every item closes the menu before acting, so it is gone when
    // the next dialog or the exit begins.
    val expanded = remember { mutableStateOf(false) }
    IconButton(onClick = { expanded.value = true }) {
        Icon(Icons.Default.MoreVert, "more", tint = Color.White)
        // Declared inside the IconButton content so that the dropdown is anchored to the button.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.setting)) },
                onClick = {
                    expanded.value = false
                    viewModel.isShowSetting = true
                }
            )
            // Like the settings item above, this only sets a flag on the view model; nothing here
            // draws the speed choice.
            DropdownMenuItem(
                text = { Text("倍速") },
                onClick = {
                    expanded.value = false
                    viewModel.isShowSpeedChoice = true
                }
            )
            // Close collapses the menu and then calls onFinish with false.
            DropdownMenuItem(
                text = { Text(LangState.getString(R.string.close)) },
                onClick = {
                    expanded.value = false
                    onFinish(false)
                }
            )
        }
    }
}
