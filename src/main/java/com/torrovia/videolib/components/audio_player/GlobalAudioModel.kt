/*
 * Shows a full-height modal bottom sheet listing the audio entries of the current folder, only
 * while the caller's shared Boolean state is true. Rows come from the folder's combined file flow,
 * collected as Compose state. Dismissing the sheet writes false back to that same state, which
 * removes the sheet on the next recomposition.
 */
package com.torrovia.videolib.components.audio_player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.components.downloaded.audio.AudioStateItem
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.user_action.folder.FolderAction

//底部弹窗，列出当前文件夹中的音频
@Composable
fun GlobalAudioModel(isShow: MutableState<Boolean>) {
    // The sheet state and the collection live inside this branch, so they are dropped when hidden
    // and start fresh on each opening.
    if (isShow.value) {
        val modalBottomSheetState = rememberModalBottomSheetState()
        // Starts as an empty list until the flow emits, so the sheet can open with no rows.
        val combineList by FolderAction.currentFolderState.allFilesCombine.collectAsState(emptyList())
        // Keyed on isShow, so the lambda is rebuilt only when a different state object is passed.
        val onDismiss = remember(isShow) {
            {isShow.value = false}
        }
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            Modifier.fillMaxHeight(),
            sheetState = modalBottomSheetState
        ) {
            LazyColumn(
                modifier = Modifier.padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Keys come from the download entity id, so two entries sharing an id would make
                // LazyColumn fail on a duplicate key.
                items(
                    items = combineList,
                    key = { "file_" + it.downloadEntity.id },
                    contentType = { null }
                ) { item ->
                    if (item is AudioState)
                        // Entries that are not AudioState still take a keyed slot but draw
                        // nothing.
                        AudioStateItem(item,  false)
                }

            }
        }
    }
}
