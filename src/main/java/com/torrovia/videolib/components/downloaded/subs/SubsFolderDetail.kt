/*
 * Lists the subtitle files held by SubsRepository and offers a per-file menu for renaming or
 * deleting them. SubsFolderDetail collects the repository's subsList state and renders one
 * SubsFolderItem per file. MoreMenu is driven by a caller-owned isShow flag. While that flag is
 * set, MoreMenu hosts a delete confirmation, a rename editor and the dropdown. Deletion runs in an
 * IO coroutine through deleteAndShowSuccess, which receives both isShow and showSuccess.
 */
package com.torrovia.videolib.components.downloaded.subs

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.R
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.kit.ioLaunch
import java.io.File

@Composable
fun SubsFolderDetail() {
    val subsList = SubsRepository.subsList.collectAsState().value
    val activity = LocalActivity.current
    LazyColumn(
        contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keying by absolute path ties each row's state to its file across list updates. Lazy list
        // keys must be unique, so the list must not hold the same path twice.
        items(
            items = subsList,
            key = { it.absolutePath }
        ) { subsFile ->
            SubsFolderItem(subsFile, activity)
        }
    }
}

@Composable
internal fun MoreMenu(isShow: MutableState<Boolean>, file: File) {
    val showSuccess = remember { mutableStateOf(false) }

    // This is checked outside the isShow block, so the success dialog can still appear after the
    // menu itself is gone.
    if (showSuccess.value) {
        AlertDialog(
            onDismissRequest = { showSuccess.value = false },
            confirmButton = {
                Button(onClick = {
                    showSuccess.value = false
                }) {
                    Text(text = stringResource(R.string.affirm))
                }
            },
            title = {
                Text(text = stringResource(R.string.tip))
            },
            text = {
                Text(
                    text = stringResource(R.string.del_success),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        )
    }
    if (isShow.value) {
        val activity = LocalActivity.current
        val isShowDel = remember { mutableStateOf(false) }
        // The lambda is remembered per file, so it is rebuilt when a different file is passed in.
        // If no activity is available, confirming does nothing.
        val delSubs = remember(file) {
            {
                if (activity != null) {
                    ioLaunch {
                        activity.deleteAndShowSuccess(
                            file,
                            isShow,
                            showSuccess
                        )
                    }
                }
            }
        }
        DelConfirmDialog(isShowDel, delSubs)
        val isShowRename = remember { mutableStateOf(false) }
        // The field is prefilled without the extension, which is reattached on confirm. For
        // example, "movie.en.srt" prefills "movie.en", and entering "clip" targets "clip.srt" in
        // the same folder.
        val nameText = remember(file) { mutableStateOf(file.nameWithoutExtension) }
        MyEditText(nameText, isShowRename, stringResource(R.string.modify_name)) { newName ->
            val target = file.resolveSibling(newName + "." + file.extension)
            // The file is renamed only when no file with the target name exists and renameTo
            // succeeds. The repository then drops the old File and adds the new one. The menu
            // closes whether or not the rename happened.
            if (!target.exists() && file.renameTo(target)) {
                SubsRepository.deleteSubs(file)
                SubsRepository.addSubs(target)
            }
            isShow.value = false
        }

        DropdownMenu(
            expanded = isShow.value,
            onDismissRequest = { isShow.value = false }) {
            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.modify_name)) },
                onClick = {
                    isShowRename.value = true
                })
            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.del)) },
                onClick = {
                    isShowDel.value = true
                })
        }
    }
}

@Composable
private fun DelConfirmDialog(
    state: MutableState<Boolean>,
    onConfirm: () -> Unit,
) {
    // Dismissing the dialog clears the flag. The confirm button only invokes onConfirm and leaves
    // the flag unchanged.
    if (state.value) {
        AlertDialog(
            onDismissRequest = { state.value = false },
            confirmButton = {
                Button(onClick = { onConfirm() }) {
                    Text(text = stringResource(R.string.affirm))
                }
            },
            title = {
                Text(text = stringResource(R.string.tip))
            },
            text = {
                Text(
                    text = stringResource(R.string.del_subs_alert),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        )
    }
}
