/*
 * Renders one subtitle file as a card in a list. The card is tinted when the file equals the
 * state's selected subtitle, and a tap and a long press each run a remembered handler. A boolean
 * state created per item is shared between the long-press handler and the card's content.
 */
package com.torrovia.videolib.components.exoplayer

import android.app.Activity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerModel

import java.io.File

@Composable
fun SubsItem(
    file: File,
    videoState: VideoState,
    playerModel: PlayerModel,
    activity: Activity,
) {

        // Kept across recompositions and handed to both the long-press handler and the card
        // content, so both read and write the same value; it starts false.
        val isLongClickState = remember { mutableStateOf(false) }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Spacer(Modifier.height(4.dp))

            // File equality compares pathnames, so a different File object with the same path
            // still counts as selected.
            val colors = if (videoState.selectedSubs == file) {
                CardDefaults.cardColors().copy(containerColor = colorSuccess.copy(alpha = 0.1f))
            } else {
                CardDefaults.cardColors()
            }

            // Clipping to the card shape before combinedClickable keeps the press ripple inside
            // the card's corners.
            Card(
                modifier = Modifier
                    .clip(CardDefaults.shape)
                    .combinedClickable(
                        onLongClick = remember {
                            // Remembered without keys, so this handler is built once and keeps
                            // pointing at the same state object.
                            ShowSubsDeleteAction(isLongClickState)
                        },
                        onClick = remember(videoState, file, playerModel) {
                            // Keyed on all three inputs, so the handler is rebuilt whenever any of
                            // them changes instead of acting on stale values.
                            ToggleSubsSelection(
                                videoState,
                                file,
                                playerModel
                            )
                        }
                    ),
                colors = colors,
            ) {
                SubsManageItemContent(activity, file, videoState, isLongClickState, playerModel)
            }

        }
    }
