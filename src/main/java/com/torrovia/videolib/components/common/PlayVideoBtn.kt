/*
 * Draws a rounded play button that either starts playback or clears stale download data, and opens
 * a long-press menu. A tap checks `PlayerState.videoStateExist(videoState)`: if true, it starts
 * preview playback in the current activity; if false, it nulls the download item's task and
 * downloaded id. A long press sets a shared flag that `PlayVideoBtnOnLongPress` receives as a
 * state object. That menu also gets a callback that re-runs `videoItemParent.checkIsDownloaded()`.
 */
package com.torrovia.videolib.components.common

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.update

import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videolib.player.PlayerState

@Composable
fun PlayVideoBtn(modifier: Modifier, videoItemParent: VideoItem, videoState: VideoState) {
    // 控制长按菜单
    val showLongPressMenu = remember { mutableStateOf(false) }
    // Remembered without keys, so it is computed once; a later, different `videoItemParent` keeps
    // the first download item.
    val downloadItem = remember { videoItemParent.getDownloadVideoItem() }
    // May be null when no activity hosts the composition; the tap then does nothing.
    val activity = LocalActivity.current
    // Keyless remember keeps the same lambda instance across recompositions; it only sets the
    // shared menu flag.
    val onLongClick = remember {
        {
            showLongPressMenu.value = true
        }
    }

    // Keyed on all three captured values, so a change to any of them builds a new lambda with the
    // current ones.
    val onClick: () -> Unit = remember(activity,videoState,downloadItem) {
        {
            activity?.let { act ->
                if (PlayerState.videoStateExist(videoState)) {
                    // 代表已经下载了
                    PlayerEngine.startPreViewPlay(act,videoState)
                }else{
                    // 代表还没有下载
                    downloadItem.downloadingTask=null
                    // `update` on the flow sets its value to null, so collectors of `downloadedId`
                    // see null.
                    downloadItem.downloadedId.update { null }
                }
            }

       }
    }

    // `clip` comes before `background` and `combinedClickable`, so both the fill and the press
    // ripple follow the 24dp corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp)) // 对背景进行裁剪
            .background(colorSuccess) // 背景
            .combinedClickable(
                onClick = onClick,  // 短按触发
                onLongClick = onLongClick  // 长按触发
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .height(ButtonDefaults.MinHeight)
                .padding(horizontal = 12.dp),
            horizontalArrangement =Arrangement.Start ,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // 长按弹窗
            val onCheckDownloaded = remember(videoItemParent) {
                {
                    videoItemParent.checkIsDownloaded()
                }
            }

            // Receives the `MutableState` itself rather than its value, so the menu can read the
            // flag and also write it.
            PlayVideoBtnOnLongPress(isShow = showLongPressMenu,videoItem= downloadItem ,videoState=videoState, onDelCallBack = onCheckDownloaded)



            // No content description is set; the text next to the icon labels the button.
            Icon(
                painter = painterResource(id = R.drawable.play_circle_24dp_ffffff),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint= Color.White,
            )

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = LangState.getString(R.string.play_video),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

    }
}
