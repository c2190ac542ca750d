/*
 * Renders a horizontally scrolling card of play-history entries, each tile showing a thumbnail, a
 * duration badge, the percent watched, a name and a relative time, plus a close icon that can turn
 * the section off. PlayHistoryCard owns a boolean state that the close icon sets and CloseAlert
 * reads, so the dialog shows whenever that flag is true. Each tile works out its display values
 * from whichever item type the history entry holds. Tapping a tile passes that item to
 * PlayerState, and the entry's type and URLs decide which playback call is used.
 */
package com.torrovia.videolib.components.downloaded

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.kit.TimeKit
import com.torrovia.videolib.player.PlayHistory
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

@Composable
internal fun PlayHistoryCard(historyList: List<PlayHistory>) {

    // Remembered across recompositions, so the dialog stays open until one of its exits resets the
    // flag; CloseAlert is called before the Card but draws nothing while the flag is false.
    val isShowClose = remember { mutableStateOf(false) }
    CloseAlert(isShow = isShowClose)

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.history),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = LangState.getString(R.string.view_history),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable {
                            // This only opens the confirmation; the history setting itself is
                            // changed only by the dialog's confirm button.
                            isShowClose.value = true
                        },
                    tint = LocalContentColor.current.copy(alpha = 0.5f)
                )
            }

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Keying by uuid keeps each tile tied to its entry when the list changes order;
                // LazyRow requires these keys to be unique, and a repeated uuid throws.
                items(historyList, key = { it.uuid }) { history ->
                    ThisItem(history)
                }
            }
        }
    }
}

@Composable
private fun CloseAlert(isShow: MutableState<Boolean>) {
    // The dialog is composed only while the flag is true, and every exit (outside tap, cancel,
    // confirm) sets it back to false.
    if (isShow.value) {
        // Confirm writes false to both OptionsGet.isShowPlayHistory and the "is_show_play_history"
        // key in OptionsPref; cancel and outside taps leave both untouched.
        AlertDialog(
            onDismissRequest = {
                isShow.value = false
            },
            confirmButton = {
                Button(
                    onClick = {
                        isShow.value = false
                        OptionsGet.isShowPlayHistory = false
                        OptionsPref.setBoolean("is_show_play_history", false)
                    },

                    ) {
                    Text(LangState.getString(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    isShow.value = false
                }) {
                    Text(LangState.getString(R.string.cancel))
                }
            },
            title = {
                Text(LangState.getString(R.string.turn_off_history))
            },
            text = {
                Text(LangState.getString(R.string.turn_off_history_des))
            },
        )
    }
}


@Composable
private fun ThisItem(history: PlayHistory) {
    // These are assigned exactly once in each branch of the when below, and Kotlin's
    // definite-assignment rule is why the else branch must also set all four.
    val name: String
    val progress: Float
    val duration: Long
    val thumbPath: String?

    val item = history.item
    when (item) {
        is VideoState -> {
            name = item.nameState
            // The fraction watched is playPos divided by the duration; for example, 30 over 120
            // gives 0.25, which is shown later as "25%". The duration > 0 guard stops a float
            // division by zero, which would give NaN or Infinity.
            progress = if (item.durationSec > 0) {
                item.playPos * 1.0f / item.durationSec
            } else {
                0f
            }
            duration = item.durationSec
            thumbPath = item.thumbPath
        }
        is VideoItem -> {
            name = item.fileName.value
            // This is the same ratio as the VideoState branch, but it reads durationSecond from a
            // VideoItem.
            progress = if (item.durationSecond > 0) {
                item.playPos * 1.0f / item.durationSecond
            } else {
                0f
            }
            duration = item.durationSecond
            thumbPath = item.thumbPath
        }
        else -> {
            name = ""
            progress = 0f
            duration = 0
            thumbPath = null
        }
    }

    Column(
        modifier = Modifier
            .width(100.dp)
            .clickable {
                // history.item is read again and bound so that a smart cast applies. playListUrl
                // is checked first, so an entry with both URLs uses the play-list path. A
                // VideoItem with neither URL, or an item of any other type, does nothing on tap.
                when (val current = history.item) {
                    is VideoState -> PlayerState.playVideoState(current)
                    is VideoItem -> {
                        when {
                            // 只有 playListUrl 才是 play list 项目
                            history.playListUrl != null -> PlayerState.playVideoItemForPlayList(current)
                            // 只有 radarUrl 才是 radar 项目
                            history.radarUrl != null -> PlayerState.playVideoItemForRadar(current, null) {}
                        }
                    }
                }
            }
    ) {
        Box() {
            // A null thumbPath and a failed load both show the same placeholder drawable, and Crop
            // fills the 16:9 box that comes from the tile's 100dp width.
            AsyncImage(
                model = thumbPath,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().clip(
                    RoundedCornerShape(4.dp)
                ).aspectRatio(16 / 9f),
                placeholder = painterResource(R.drawable.video_thumb_place_holder),
                error = painterResource(R.drawable.video_thumb_place_holder),
                contentScale = ContentScale.Crop
            )
            // The badge is hidden whenever duration is zero, which includes the fallback branch
            // and items with an unknown length.
            if (duration > 0) {
                Text(
                    text = duration.toVideoDurationStr(),
                    modifier = Modifier.align(Alignment.BottomStart)
                        .clip(RoundedCornerShape(bottomStart = 4.dp))
                        .background(Color.Black.copy(alpha = 0.5f)),
                    color = Color.White,
                    fontSize = 10.sp,
                    lineHeight = 12.sp
                )
            }
        }
        // The percent is bold and in the primary color, and the name follows it in the same Text,
        // so both share the two-line limit. toInt truncates, so 0.999 shows "99%" and only a full
        // watch reads "100%".
        val annotationString = buildAnnotatedString {
            withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)) {
                append("${(progress * 100).toInt()}% ")
            }
            append(name)
        }
        Text(
            text = annotationString,
            fontSize = 10.sp,
            lineHeight = 12.sp,
            maxLines = 2
        )
        // history.time is turned into a relative label by TimeKit.getTimeAgo and shown on one line
        // in a dimmed primary color.
        Text(
            text = TimeKit.getTimeAgo(history.time),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
            fontSize = 10.sp,
            lineHeight = 12.sp,
            maxLines = 1
        )
    }

}
