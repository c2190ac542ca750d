/*
 * Shows a menu entry for moving an item to another folder. Tapping it sets a remembered flag that
 * opens a folder selector, and a confirmed choice closes the enclosing menu and is then passed to
 * onMoveToFolder.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.FolderSelector
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState

@Composable
fun PartMenuMove(
    isShowMenu: MutableState<Boolean>,
    onMoveToFolder: (folder: FolderState) -> Unit,
    folderId: Long
) {
    val showFolders = remember {
        mutableStateOf(false)
    }

    // The current folder is looked up from folderId on each recomposition and given to the
    // selector as its selected folder.
    val selectedFolder = FolderRepository.getFolderState(folderId)

    // On confirm, the menu is hidden before onMoveToFolder receives the chosen FolderState.
    FolderSelector(
        showDialog = showFolders,
        selectedFolder = selectedFolder,
        onConfirm = {
            isShowMenu.value = false
            onMoveToFolder(it)
        }
    )

    ImageMenuItem(
        text = LangState.getString(R.string.move_to_other_folder),
        leadingIcon = ImageVector.vectorResource(R.drawable.file_move),
        onClick = {
            showFolders.value = true
        }
    )
}
