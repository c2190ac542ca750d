/*
 * A folder picker dialog. On each composition, it flattens the folder tree from
 * FolderRepository.root depth-first into (folder, depth) pairs, and indents each row by 16dp per
 * level. The selection lives in remembered state; a row or its radio button changes it, and
 * Confirm closes the dialog and passes it to onConfirm. New folder opens MyEditText; the name
 * entered there creates a sub folder of the folder selected at that moment, and the new folder
 * becomes the selection.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorFolder
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

/**
 * Picks a folder from the whole folder tree (indented by depth), starting on [selectedFolder]. "New
 * folder" makes a sub folder of the selected one and selects it.
 */
@Composable
fun FolderSelector(showDialog: MutableState<Boolean>, selectedFolder: FolderState?, onConfirm: (FolderState) -> Unit) {
    // Returning before the remember calls drops their state while hidden, so each opening starts
    // again from selectedFolder.
    if (!showDialog.value) return
    // A null selectedFolder starts the dialog on the root.
    val selected = remember { mutableStateOf(selectedFolder ?: FolderRepository.root) }
    val newName = remember { mutableStateOf("") }
    val isShowNewName = remember { mutableStateOf(false) }
    // parent is captured before launching, so changing the selection while creation runs does not
    // move the new folder. The result is written to selected inside withMain.
    MyEditText(newName, isShowNewName, LangState.getString(R.string.new_folder)) { name ->
        val parent = selected.value
        ioLaunch {
            val created = FolderRepository.createNewFolder(name, parent)
            withMain { selected.value = created }
        }
    }
    // The radio compares ids, not object identity.
    val current = selected.value
    // For example, a root with child A (which has child A1) and child B gives root 0, A 1, A1 2, B
    // 1, indented 0, 16, 32 and 16 dp. The flows' current values are read without collecting them,
    // so the tree is rebuilt only when this composable recomposes, such as after selected changes.
    val tree = mutableListOf<Pair<FolderState, Int>>()
    fun walk(folder: FolderState, depth: Int) {
        tree.add(folder to depth)
        folder.subFoldersFlow.value.forEach { walk(it, depth + 1) }
    }
    walk(FolderRepository.root, 0)

    AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text(LangState.getString(R.string.select_folder)) },
        text = {
            LazyColumn {
                // Keyed by folder id, so rows keep their identity as the tree changes.
                items(tree, key = { it.first.id }) { (folder, depth) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selected.value = folder }
                            .padding(start = (depth * 16).dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(current.id == folder.id, onClick = { selected.value = folder })
                        Icon(painterResource(R.drawable.folder), null, Modifier.size(20.dp), tint = colorFolder)
                        Text(folder.folderName, modifier = Modifier.padding(start = 4.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                showDialog.value = false
                onConfirm(selected.value)
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = {
            Row {
                // The name is cleared before the editor opens, so an earlier entry does not carry
                // over.
                TextButton(onClick = {
                    newName.value = ""
                    isShowNewName.value = true
                }) { Text(LangState.getString(R.string.new_folder)) }
                TextButton(onClick = { showDialog.value = false }) { Text(LangState.getString(R.string.cancel)) }
            }
        }
    )
}
