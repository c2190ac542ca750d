/*
 * Builds the two top-bar menus of the downloaded page. The normal menu opens a new-folder text
 * dialog, turns on multi-select, or opens a sort dialog. The multi-select menu moves, exports or
 * deletes the checked files and folders of a folder. Each menu item only closes the dropdown and
 * sets a remembered boolean; the dialogs are composed every time and show themselves when their
 * flag is true. Model changes are made on the in-memory folder and media states first. Database
 * writes and file work run in the background through ioLaunch, and results come back to the main
 * thread through withMain.
 */
package com.torrovia.videolib.components.downloaded.topbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.videolib.R
import com.torrovia.videolib.components.dialog.FolderSelector
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.components.downloaded.ExportLocationChoice
import com.torrovia.videolib.components.downloaded.folder.delFolderDeep
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.user_action.audio.AudioMenuAction
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.data.user_action.video.VideoMenuAction
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.audio_export.AudioExportAll
import com.torrovia.videolib.media_kit.image_export.ImageExportAll
import com.torrovia.videolib.media_kit.video_export.VideoExportAll
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.SortMethod

/**
 * 已下载页右上角菜单：新建文件夹、多选、排序，以及调用方加的导入项
 */
@Composable
fun VideoStateTopBarMenu(show: MutableState<Boolean>, additionalMenuItems: List<@Composable () -> Unit>) {
    // Read at composition, so the create callback adds the new folder to the folder that was
    // current when this menu was composed.
    val currentFolder = FolderAction.currentFolderState
    val isShowNewFolder = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    val isShowSort = remember { mutableStateOf(false) }
    // The callback clears newName first so the next opening starts empty. A name that already
    // exists in the current folder only shows a toast and creates nothing; any other name is
    // created in the background.
    MyEditText(newName, isShowNewFolder, LangState.getString(R.string.create_folder_on_s, currentFolder.folderName)) { name ->
        newName.value = ""
        if (currentFolder.containsSameFolderName(name)) SysKit.toast(LangState.getString(R.string.err_eq_name))
        else ioLaunch { FolderRepository.createNewFolder(name, currentFolder) }
    }
    // Always composed, but it returns at once unless isShowSort is true.
    SortDialog(isShowSort)
    DropdownMenu(expanded = show.value, onDismissRequest = { show.value = false }) {
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.new_folder)) },
            leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.create_new_folder), null) },
            onClick = { show.value = false; isShowNewFolder.value = true })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.multi_select)) },
            leadingIcon = { Icon(Icons.Default.Checklist, null) },
            onClick = { show.value = false; FolderAction.isCheckMode = true })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.sort_by)) },
            leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.sort), null) },
            onClick = { show.value = false; isShowSort.value = true })
        // Caller items are drawn after the three built-in items, in list order; an empty list
        // leaves just the three.
        additionalMenuItems.forEach { it() }
    }
}

@Composable
private fun SortDialog(isShow: MutableState<Boolean>) {
    // Returning before the remember calls drops their slots while the dialog is hidden. Each
    // opening therefore starts from the saved OptionsGet values, and a cancelled choice is
    // forgotten.
    if (!isShow.value) return
    val method = remember { mutableStateOf(OptionsGet.sortMethod) }
    val desc = remember { mutableStateOf(OptionsGet.sortDesc) }
    // Only confirm applies the choice. It updates OptionsGet in memory, saves the method's
    // intValue under sort_method and the order under sort_order_desc, then resorts the whole tree
    // from FolderAction.root. Dismiss and cancel only hide the dialog.
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        title = { Text(LangState.getString(R.string.choice_sort_by)) },
        text = {
            Column {
                // mapOf keeps insertion order, so the rows always appear as Default, Name,
                // FileSize, Duration.
                val names = mapOf(
                    SortMethod.Default to R.string.sort_by_default, SortMethod.Name to R.string.sort_by_video_name,
                    SortMethod.FileSize to R.string.sort_by_video_size, SortMethod.Duration to R.string.sort_by_video_duration
                )
                names.forEach { (m, res) -> RadioRow(LangState.getString(res), method.value == m) { method.value = m } }
                // Descending and ascending are two rows over one boolean, so exactly one of them
                // is ever selected.
                RadioRow(LangState.getString(R.string.sort_order_desc), desc.value) { desc.value = true }
                RadioRow(LangState.getString(R.string.sort_order_asc), !desc.value) { desc.value = false }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                isShow.value = false
                OptionsGet.sortMethod = method.value
                OptionsGet.sortDesc = desc.value
                OptionsPref.setInt("sort_method", method.value.intValue)
                OptionsPref.setBoolean("sort_order_desc", desc.value)
                FolderRepository.sortAll(FolderAction.root)
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = { TextButton(onClick = { isShow.value = false }) { Text(LangState.getString(R.string.cancel)) } }
    )
}

@Composable
private fun RadioRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // The row and its radio button share onClick, so tapping the label selects the option too.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text)
    }
}

/**
 * 多选模式下的菜单：把勾选的文件和文件夹移动、导出、删除
 */
@Composable
fun VideoStateTopBarCheckedModeMenu(folder: FolderState, show: MutableState<Boolean>) {
    val isShowMove = remember { mutableStateOf(false) }
    val isShowExport = remember { mutableStateOf(false) }
    val isShowDel = remember { mutableStateOf(false) }
    // Both lists are rebuilt on each composition from the checked flags of this folder's children.
    // The dialog callbacks below use the lists from the composition that created them.
    val files = folder.allFiles.value.filter { it.isChecked }
    val folders = folder.subFoldersFlow.value.filter { it.isChecked }

    FolderSelector(showDialog = isShowMove, selectedFolder = folder, onConfirm = { dest ->
        when {
            // A checked folder cannot be moved into itself or into any destination it contains;
            // either case only shows a toast and moves nothing.
            folders.any { it == dest } -> SysKit.toast(LangState.getString(R.string.can_not_move_to_self))
            folders.any { it.contains(dest) } -> SysKit.toast(LangState.getString(R.string.can_not_move_to_sub))
            else -> {
                // Files go through moveTo. Each folder is removed from this folder (passing
                // false), its parentId is pointed at dest, it is added to dest in memory, and the
                // new parent is saved in the background.
                files.forEach { moveTo(it, dest) }
                folders.forEach {
                    folder.removeFolder(it, false)
                    it.parentId = dest.id
                    dest.addFolder(it)
                    ioLaunch { FolderRepository.changeParent(it, dest) }
                }
                // Called once after every item has moved rather than once per item; check mode
                // closes afterwards.
                FolderState.calAndSort()
                FolderAction.closeCheckedMode()
            }
        }
    })
    // The message counts only files, and only files are exported; checked folders are ignored
    // here.
    ExportLocationChoice(isShowExport, LangState.getString(R.string.will_export_n_videos, files.size.toString()), null) { _, uri ->
        FolderAction.closeCheckedMode()
        // Exports run one after another in a single background job. A file counts as failed when
        // its exporter returns null or it is not a video, image or audio state. For example, 3
        // files with one null result give fail = 1 and a single export_fail toast.
        ioLaunch {
            var fail = 0
            files.forEach {
                val rs = when (it) {
                    is VideoState -> VideoExportAll.videoExportAll(it, uri)
                    is ImageState -> ImageExportAll.imageExportAll(it, uri)
                    is AudioState -> AudioExportAll.audioExportAll(it, uri)
                    else -> null
                }
                if (rs == null) fail++
            }
            withMain { SysKit.toast(LangState.getString(if (fail == 0) R.string.export_success else R.string.export_fail)) }
        }
    }
    // The message has the file count, plus a second line with the folder count only when folders
    // are checked. For example, 2 files and 0 folders give just the file line.
    ConfirmCommon(
        isShowDel, LangState.getString(R.string.del),
        LangState.getString(R.string.will_del_n_video, files.size.toString()) +
                if (folders.isEmpty()) "" else "\n" + LangState.getString(R.string.will_del_n_folder, folders.size.toString())
    ) {
        // Each folder's deep delete runs in its own background job, and the folder is removed from
        // its parent on the main thread only after that finishes. Check mode closes immediately,
        // without waiting.
        files.forEach { delFile(it) }
        folders.forEach { fs ->
            ioLaunch {
                delFolderDeep(fs)
                withMain { folder.removeFolder(fs) }
            }
        }
        FolderAction.closeCheckedMode()
    }

    DropdownMenu(expanded = show.value, onDismissRequest = { show.value = false }) {
        // Move and delete need at least one checked item of any kind; export needs at least one
        // checked file.
        val enabled = files.isNotEmpty() || folders.isNotEmpty()
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.move_to_other_folder)) },
            leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.file_move), null) },
            enabled = enabled,
            onClick = { show.value = false; isShowMove.value = true })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.export_action)) },
            leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.export_video), null) },
            enabled = files.isNotEmpty(),
            onClick = { show.value = false; isShowExport.value = true })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.del)) },
            leadingIcon = { Icon(Icons.Default.Delete, null) },
            enabled = enabled,
            onClick = { show.value = false; isShowDel.value = true })
    }
}

/**
 * Takes Any, so anything other than a video, image or audio state is ignored. Videos and images
 * already in dest are left alone, and both save their new folder through
 * VideoRepository.changeFolderId; audio is handed to AudioMenuAction.
 */
private fun moveTo(state: Any, dest: FolderState) {
    when (state) {
        is VideoState -> if (state.folderId != dest.id) {
            // The old folder is looked up by folderId, so this removal must happen before folderId
            // is overwritten.
            FolderRepository.getFolderState(state.folderId).removeVideo(state, false)
            state.folderId = dest.id
            dest.addVideo(state)
            ioLaunch { VideoRepository.changeFolderId(state, dest.id) }
        }
        is ImageState -> if (state.folderId != dest.id) {
            FolderRepository.getFolderState(state.folderId).removeImage(state, false)
            state.folderId = dest.id
            dest.addImage(state)
            ioLaunch { VideoRepository.changeFolderId(state, dest.id) }
        }
        is AudioState -> AudioMenuAction.onMoveToFolder(state, dest)
    }
}

/**
 * Videos and audio use their own menu actions. An image has its database row removed and its
 * directory deleted in the background, then is removed from its folder on the main thread. Other
 * types are ignored.
 */
private fun delFile(state: Any) {
    when (state) {
        is VideoState -> VideoMenuAction.onDel(state) {}
        is AudioState -> AudioMenuAction.onDel(state)
        is ImageState -> ioLaunch {
            VideoRepository.delImage(state)
            state.thisDir.deleteRecursively()
            withMain { FolderRepository.getFolderState(state.folderId).removeImage(state) }
        }
    }
}
