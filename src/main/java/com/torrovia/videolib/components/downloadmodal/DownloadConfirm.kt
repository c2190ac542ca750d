/*
 * Builds the confirmation dialog shown before a download: a preview, an editable file name with
 * validation, and the current download location with a button that opens the location picker. The
 * video variant and the image/audio variant both feed one private dialog, which differs only by
 * preview, media type and button labels. On confirm, the trimmed name is checked with
 * fileNameError. Only a valid name closes the dialog and calls onConfirm with the folder, location
 * and folder Uri last stored for that media type.
 */
package com.torrovia.videolib.components.downloadmodal

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloadmodal.part.ImageLocationDefaultRow
import com.torrovia.videolib.components.downloadmodal.part.VideoLocationDefaultRow
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.setting.download_location.choice.DlVideoPosChoice

/**
 * 下载视频前确认：可改文件名，显示并可修改下载位置
 */
@Composable
fun DownloadConfirm(
    videoItem: VideoItem,
    isShow: MutableState<Boolean>,
    fileName: MutableState<String>,
    onConfirm: (VideoItem, String, FolderState, DownloadLocation, Uri?) -> Any?
) {
    // Adapts the shared dialog to videos. The video thumbnail is the preview, and the caller owns
    // the file-name state, so an edited name survives closing and reopening. The VideoItem is put
    // in front of the callback arguments.
    ConfirmNameAndLocation(
        isShow, fileName, videoItem.thumbDisplayModel, MediaTypeEnum.Video,
        downloadVideoLabel, cancelLabel, editIcon
    ) { name, folder, location, uri -> onConfirm(videoItem, name, folder, location, uri) }
}

/**
 * 图片、音频下载前确认：文件名与下载位置。path 为预览图(可空)
 */
@Composable
fun DownloadConfirmCommon(
    path: String?,
    isShow: MutableState<Boolean>,
    defaultName: String,
    mediaType: MediaTypeEnum,
    onConfirm: (String, FolderState, DownloadLocation, Uri?) -> Unit
) {
    // Returning before remember drops the name state while the dialog is hidden, so each opening
    // starts again from defaultName.
    if (!isShow.value) return
    val fileName = remember { mutableStateOf(defaultName) }
    ConfirmNameAndLocation(isShow, fileName, path, mediaType, downloadLabel, cancelLabel, editIcon, onConfirm)
}

@Composable
private fun ConfirmNameAndLocation(
    isShow: MutableState<Boolean>,
    fileName: MutableState<String>,
    preview: String?,
    mediaType: MediaTypeEnum,
    confirmLabel: @Composable RowScope.() -> Unit,
    cancelLabel: @Composable RowScope.() -> Unit,
    editIcon: @Composable () -> Unit,
    onConfirm: (String, FolderState, DownloadLocation, Uri?) -> Unit
) {
    // The same early return forgets the picker flag and any error message whenever the dialog
    // closes.
    if (!isShow.value) return
    val isShowLocation = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The location picker is composed next to the dialog and opens when the tune button sets
    // isShowLocation.
    DlVideoPosChoice(isShowLocation, mediaType)
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        title = { Text(LangState.getString(R.string.file_name)) },
        text = {
            Column {
                // A null or empty preview hides the image; otherwise the image fills the width and
                // is capped at 160dp high.
                if (!preview.isNullOrEmpty()) {
                    AsyncImage(preview, null, Modifier.fillMaxWidth().heightIn(max = 160.dp).clip(RoundedCornerShape(6.dp)))
                }
                // Typing clears the error, so a message only shows for the name last submitted.
                OutlinedTextField(
                    value = fileName.value,
                    onValueChange = { fileName.value = it; error.value = null },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    trailingIcon = editIcon,
                    isError = error.value != null,
                    supportingText = error.value?.let { { Text(it) } }
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(LangState.getString(R.string.download_location))
                        // Every MediaTypeEnum value has a branch here. Audio shows a text
                        // description, while video and image use their own row composables.
                        when (mediaType) {
                            MediaTypeEnum.Video -> VideoLocationDefaultRow()
                            MediaTypeEnum.Image -> ImageLocationDefaultRow()
                            MediaTypeEnum.Audio -> Text(OptionsGet.audioLocationDesc)
                        }
                    }
                    IconButton(onClick = { isShowLocation.value = true }, content = tuneIcon)
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                val name = fileName.value.trim()
                error.value = fileNameError(name)
                if (error.value == null) {
                    // The dialog is hidden before onConfirm runs. Folder, location and Uri are
                    // read from OptionsGet at this moment, so a choice made in the location picker
                    // counts only if it is stored there before confirming.
                    isShow.value = false
                    onConfirm(
                        name,
                        OptionsGet.getLastUseFolderFor(mediaType),
                        OptionsGet.getLastUseLocationFor(mediaType),
                        OptionsGet.getLastUseUriFor(mediaType)
                    )
                }
            }, content = confirmLabel)
        },
        dismissButton = { TextButton(onClick = { isShow.value = false }, content = cancelLabel) }
    )
}

//文件名不能为空、不能含 \ / : * ? " < > |、不超过 200 个字符
internal fun fileNameError(name: String): String? = when {
    // Checks run in order on the already trimmed name, and the first failing rule gives the
    // message. For example, three spaces trim to empty and report can_not_empty, and a
    // 201-character name reports file_name_too_long even if it also holds a bad character.
    name.isEmpty() -> LangState.getString(R.string.can_not_empty)
    // Length is counted in UTF-16 chars, so a character outside the basic plane counts as two.
    name.length > 200 -> LangState.getString(R.string.file_name_too_long)
    // Besides the listed characters, the class also rejects control characters 0x00 to 0x1F; for
    // example, a:b fails here.
    name.contains(Regex("[\\\\/:*?\"<>|\\x00-\\x1F]")) -> LangState.getString(R.string.illegal_character)
    else -> null
}

// 确认框的按钮文字与图标
private val downloadLabel: @Composable RowScope.() -> Unit = {
    Text(text = LangState.getString(R.string.download_action))
}
/**
 * downloadLabel serves the image/audio dialog and downloadVideoLabel the video one; cancelLabel is
 * shared by both.
 */
private val downloadVideoLabel: @Composable RowScope.() -> Unit = {
    Text(text = LangState.getString(R.string.download_video))
}
private val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = LangState.getString(R.string.cancel))
}
/**
 * The edit icon is only a trailing decoration of the text field and has no click action.
 */
private val editIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Edit, contentDescription = "edit")
}
//修改下载位置的图标，24dp，主题主色
internal val tuneIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.tune),
        contentDescription = "",
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}
