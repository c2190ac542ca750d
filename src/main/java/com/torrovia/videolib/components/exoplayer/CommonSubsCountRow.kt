/*
 * Shows how many files are in commonSubs and opens the SelectedSubs picker when the row or its
 * edit button is tapped. One remembered boolean is shared by all three parts: taps set it true,
 * SelectedSubs reads it as its visibility flag, and the selection callback sets the chosen file as
 * current on playerModel and then sets the flag false to close the picker.
 */
package com.torrovia.videolib.components.exoplayer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.player.PlayerModel
import java.io.File

@Composable
fun LazyItemScope.CommonSubsCountRow(
    playerModel: PlayerModel,
    commonSubs: List<File>
) {
    val state = remember { mutableStateOf(false) }
    // The callback is keyed on playerModel, so it is rebuilt only when the model changes; it
    // captures the remembered state, which stays the same across recompositions.
    val onSelect = remember<(File) -> Unit>(playerModel) {
        { selectedFile: File ->
            // 在 IO 线程中加载所选字幕
            ioLaunch {
                playerModel.setCurrentSubs(selectedFile)
                // The picker closes only after setCurrentSubs returns, so a slow load keeps the
                // picker open until it finishes.
                state.value = false
            }
        }
    }
    SelectedSubs(
        isShow = state,
        onSelected = onSelect
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                state.value = true
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = LangState.getString(R.string.downloaded_count, commonSubs.size.toString()),
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = { state.value = true }) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = null
            )
        }
    }
}
