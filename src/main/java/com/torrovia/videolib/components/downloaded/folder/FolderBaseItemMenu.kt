/*
 * Drop-down menu for a folder, with rename, lock toggle, export and delete, plus the dialogs those
 * entries open. Menu items only close the menu and raise a dialog flag; the rename editor and
 * delete confirmation composed above the menu do the work. Deletion is handed to
 * FolderAction.onVerify. Its block removes files and rows on an IO coroutine, then updates the
 * parent folder on the main thread.
 */
package com.torrovia.videolib.components.downloaded.folder

import androidx.activity.compose.LocalActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.folder_password.LockMethod
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

/**
 * 文件夹菜单：重命名、加锁/解锁、导出、删除
 */
@Composable
fun FolderBaseItemMenu(folderState: FolderState, isShowMenu: MutableState<Boolean>) {
    // LocalActivity may be null; it is passed to onVerify as it is.
    val activity = LocalActivity.current
    val isShowRename = remember { mutableStateOf(false) }
    // Seeded once from the folder name. The rename item refreshes it before opening, so a name
    // changed elsewhere does not appear stale in the editor.
    val nameText = remember { mutableStateOf(folderState.folderName) }
    val isShowDel = remember { mutableStateOf(false) }

    // Renaming to the same name only shows a toast. Otherwise the in-memory name changes first so
    // the UI updates at once, then the repository is updated on IO.
    MyEditText(nameText, isShowRename, LangState.getString(R.string.rename)) { newName ->
        if (newName == folderState.folderName) {
            SysKit.toast(LangState.getString(R.string.err_eq_name))
        } else {
            folderState.folderName = newName
            ioLaunch { FolderRepository.reName(folderState, newName) }
        }
    }
    // Confirm hands the delete to onVerify. The block it runs deletes the contents recursively,
    // then removes the folder from its parent's state.
    ConfirmCommon(isShowDel, LangState.getString(R.string.del_folder), LangState.getString(R.string.del_folder_text)) {
        FolderAction.onVerify(activity) {
            ioLaunch {
                delFolderDeep(folderState)
                // The parent is looked up by parentId, so the entry leaves the list that shows it.
                // UI state is touched only inside withMain.
                withMain { FolderRepository.getFolderState(folderState.parentId).removeFolder(folderState) }
            }
        }
    }

    DropdownMenu(expanded = isShowMenu.value, onDismissRequest = { isShowMenu.value = false }) {
        FolderMenuItem(LangState.getString(R.string.rename), Icons.Default.Edit, true) {
            isShowMenu.value = false
            // Reset to the current name each time, so the editor opens on it.
            nameText.value = folderState.folderName
            isShowRename.value = true
        }
        // A lock value of 1 means locked; every other value is treated as unlocked for the label
        // and icon.
        val isLocked = folderState.isLockInt == 1
        FolderMenuItem(
            LangState.getString(if (isLocked) R.string.un_lock else R.string.add_lock),
            ImageVector.vectorResource(if (isLocked) R.drawable.lock_open_24dp_ffffff else R.drawable.lock_close_24dp_ffffff),
            true
        ) {
            isShowMenu.value = false
            // With no lock method set, the toggle only shows a toast and changes nothing.
            if (VerifyKit.lockMethod == LockMethod.NONE) {
                SysKit.toast(LangState.getString(R.string.not_verify_mothod))
            } else FolderAction.onVerify(activity) {
                if (isLocked) FolderRepository.unLockFolder(folderState) else FolderRepository.lockFolder(folderState)
                // isLockInt is refreshed from folderState.folder.lock after the repository call,
                // so the label and icon follow that value.
                folderState.isLockInt = folderState.folder.lock
            }
        }
        // Export is its own composable and receives the menu flag so it can close the menu.
        FolderBaseItemMenuExport(folderState, isShowMenu)
        FolderMenuItem(LangState.getString(R.string.del_folder), Icons.Default.Delete, true) {
            isShowMenu.value = false
            isShowDel.value = true
        }
    }
}

@Composable
fun FolderMenuItem(text: String, icon: ImageVector, visible: Boolean, onClick: () -> Unit) {
    if (!visible) return
    DropdownMenuItem(text = { Text(text) }, leadingIcon = { Icon(icon, text) }, onClick = onClick)
}

//删除文件夹及其中全部文件和子文件夹
internal suspend fun delFolderDeep(folderState: FolderState) {
    // Depth first: each sub-folder is emptied and removed before this folder's own media. The
    // lists are snapshots of the flows' current values, so items added during the delete are not
    // seen.
    folderState.subFoldersFlow.value.forEach { delFolderDeep(it) }
    // Each media item's repository entry is deleted before its directory is removed from disk.
    folderState.videosFlow.value.forEach { VideoRepository.delVideo(it); it.thisDir.deleteRecursively() }
    folderState.imagesFlow.value.forEach { VideoRepository.delImage(it); it.thisDir.deleteRecursively() }
    folderState.audiosFlow.value.forEach { VideoRepository.delAudio(it); it.getThisDir().deleteRecursively() }
    // The folder's own row goes last, after all of its contents.
    FolderRepository.delFolder(folderState)
}
