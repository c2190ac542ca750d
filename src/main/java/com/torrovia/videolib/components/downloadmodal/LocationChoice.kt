/*
 * Provides the three radio rows used to pick where a download or export goes: a folder inside the
 * app, a folder the user grants through the system folder picker, or the system media collection.
 * All rows share one MutableIntState holding a DownloadLocation intValue, so selecting one
 * deselects the others. Each row shows its extra controls only while selected. The in-app and
 * outside rows also write the chosen folder back into the state they are given.
 */
package com.torrovia.videolib.components.downloadmodal

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.R
import com.torrovia.videolib.components.dialog.FolderSelector
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.ext.showName

// 下载/导出位置的三个单选项：App 内文件夹(0)、外部文件夹(1, SAF)、系统相册(2)

@Composable
fun InAppChoice(state: MutableIntState, folder: MutableState<FolderState>) {
    val isShowFolders = remember { mutableStateOf(false) }
    // Choosing a folder in the selector also selects the in-app row, so changing the folder never
    // leaves another location active.
    FolderSelector(isShowFolders, folder.value) {
        folder.value = it
        state.intValue = DownloadLocation.InApp.intValue
    }
    ChoiceRow(state, DownloadLocation.InApp, LangState.getString(R.string.in_app), LangState.getString(R.string.in_app_tips)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A weight with fill set to false lets a short name take only its own width, while a
            // long one ellipsizes before the button.
            Text(folder.value.folderName, Modifier.weight(1f, false), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            TextButton(onClick = { isShowFolders.value = true }) { Text(LangState.getString(R.string.change_folder)) }
        }
    }
}

@Composable
fun OutAppChoice(state: MutableIntState, outFolderUri: MutableState<Uri?>) {
    val context = LocalContext.current
    // A cancelled picker returns null and leaves both the selection and the stored folder
    // unchanged.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // A persistable grant keeps read and write access to the tree across app restarts;
            // without it, the granted Uri is not usable later.
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            outFolderUri.value = uri
            state.intValue = DownloadLocation.OutFolder.intValue
        }
    }
    // 还没有外部文件夹时，选中这一项先打开目录选择
    val onSelect = { if (outFolderUri.value == null) launcher.launch(null) else state.intValue = DownloadLocation.OutFolder.intValue }
    // The row and its radio button both use this onSelect, so with no folder stored the row stays
    // unselected until the picker returns a Uri.
    ChoiceRow(state, DownloadLocation.OutFolder, LangState.getString(R.string.out_storage), LangState.getString(R.string.out_storage_tips), onSelect) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            outFolderUri.value?.let {
                Text(it.showName(context), Modifier.weight(1f, false), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The picker opens at the current folder when one is set, or at the system default
            // when the value is null.
            TextButton(onClick = { launcher.launch(outFolderUri.value) }) { Text(LangState.getString(R.string.select_folder)) }
        }
    }
}

@Composable
fun SystemMediaChoice(state: MutableIntState, mediaType: MediaTypeEnum?) {
    // A null mediaType falls into the else branch and is labelled Movies; the directory name only
    // appears in the tips text.
    val dir = when (mediaType) {
        MediaTypeEnum.Image -> "Pictures"
        MediaTypeEnum.Audio -> "Music"
        else -> "Movies"
    }
    ChoiceRow(state, DownloadLocation.PhotoAlbum, LangState.getString(R.string.system_album), LangState.getString(R.string.system_album_tips) + " ($dir)") {}
}

@Composable
private fun ChoiceRow(
    state: MutableIntState, location: DownloadLocation, title: String, tips: String,
    onSelect: () -> Unit = { state.intValue = location.intValue }, extra: @Composable () -> Unit
) {
    // The row and the radio button call the same onSelect, so tapping anywhere on the row acts
    // like tapping the radio.
    Row(Modifier.fillMaxWidth().clickable(onClick = onSelect), verticalAlignment = Alignment.Top) {
        RadioButton(selected = state.intValue == location.intValue, onClick = onSelect)
        Column {
            Text(title)
            Text(tips, style = MaterialTheme.typography.bodySmall)
            if (state.intValue == location.intValue) extra()
        }
    }
}
