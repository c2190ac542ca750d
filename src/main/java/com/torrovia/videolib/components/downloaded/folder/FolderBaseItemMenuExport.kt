/*
 * Adds an export entry to a folder's menu that leads through an optional lock check, a location
 * picker and a progress dialog. All export state lives in remembered holders created by
 * FolderBaseItemMenuExport. The menu item's click fills total and displayText and opens
 * ExportLocationChoice. Picking a location shows the dialog and hands those same holders to
 * FolderMenuAction.onExport, while ExportProgress renders whatever they hold. The order is: click,
 * verify only for locked folders, choose a location, then export.
 */
package com.torrovia.videolib.components.downloaded.folder

import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import com.torrovia.videolib.RR
import com.torrovia.videolib.color.colorFail
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.downloaded.ExportLocationChoice
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.DownloadState
import com.torrovia.videolib.data.repository.FolderDeepInfo
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.data.user_action.folder.FolderMenuAction
import com.torrovia.videolib.ext.toPercentIntStr
import com.torrovia.videolib.kit.SysKit
import com.torrovia.video.R

@Composable
fun FolderBaseItemMenuExport(
    state: FolderState,
    isShowMenu: MutableState<Boolean>,
){
    // Controls only the progress dialog; it turns true inside the location callback, so the dialog
    // never appears before a location is picked.
    val isShowExportProgress = remember { mutableStateOf(false) }
    val showLocation = remember { mutableStateOf(false) }
    val displayText=remember { mutableStateOf("") }
    val index=remember { mutableIntStateOf(0) }//进度
    val failCount=remember { mutableIntStateOf(0) }
    val total=remember { mutableIntStateOf(0) }
    // Null until something assigns it; while null, the dialog leaves out the per-item line.
    val currentVideoState=remember { mutableStateOf<DownloadState?>(null) }
    val isCompleted=remember { mutableStateOf(false) }
    // Captured here because FolderAction.onVerify needs the activity when a locked folder is
    // exported.
    val activity= LocalActivity.current

    // The chosen DownloadLocation is ignored and only the uri reaches onExport. The dialog flag is
    // raised before onExport so the progress dialog is requested in the same callback.
    ExportLocationChoice(
        isShow = showLocation,
        extraText = displayText.value,
        null,
        onSelected = { _: DownloadLocation, uri: Uri? ->
            isShowExportProgress.value=true
            FolderMenuAction.onExport(
                state = state,
                total = total,
                treeUri = uri,
                index = index,
                failCount = failCount,
                currentVideoState = currentVideoState,
                isCompleted = isCompleted,
            )
        }
    )

    // Shares the same state holders as onExport and receives isShowMenu, so closing the dialog
    // also closes the menu; no onDismiss is passed.
    ExportProgress(
        isShowExportProgress,
        isShowMenu,
        index,
        total,
        failCount,
        currentVideoState,
        isCompleted,
    )

    // Visibility uses the state's media counts, but the click checks
    // folderDeepInfo.totalCountInApp(). A visible item can therefore still end in the empty-folder
    // toast.
    FolderMenuItem(
        text = LangState.getString(R.string.export_action),
        icon = ImageVector.vectorResource(R.drawable.export_video),
        visible = state.videoCount > 0 || state.imageCount>0 || state.audioCount>0,
        onClick = {
            val folderDeepInfo = state.getFolderDeepInfo()
            if (folderDeepInfo.totalCountInApp() > 0) {
                if (state.containsLockFolder()){
                    // successDo runs only from the verify callback, so the picker opens only after
                    // that callback fires.
                    FolderAction.onVerify(activity) { successDo(total,folderDeepInfo,displayText,showLocation) }
                } else {
                    successDo(total,folderDeepInfo,displayText,showLocation)
                }
            } else {
                // With nothing to export, the menu closes and a toast is shown without opening the
                // picker.
                isShowMenu.value=false
                RR.i("没有视频啊！！！")
                SysKit.toast(LangState.getString(R.string.folder_no_videos))
            }
        }
    )
}

/**
 * Prepares the picker: it sets the dialog's progress denominator and the picker's extra text, then
 * opens the picker last. Note that total comes from totalCount(), while the click gate used
 * totalCountInApp().
 */
private fun successDo(
    total: MutableIntState,
    info: FolderDeepInfo,
    displayText: MutableState<String>,
    showLocation: MutableState<Boolean>
) {
    total.intValue = info.totalCount()
    displayText.value = info.displayText()
    showLocation.value = true
}

@Composable
fun ExportProgress(
    isShowExportProgress: MutableState<Boolean>,
    isShowMenu: MutableState<Boolean>,
    index: MutableIntState,
    total: MutableIntState,
    failCount: MutableIntState,
    currentVideoState: MutableState<DownloadState?>,
    isCompleted: MutableState<Boolean>,
    onDismiss:(()->Unit)?=null,
){
    // Nothing is composed while the flag is false, so the dialog's state survives only in the
    // caller's holders.
    if (isShowExportProgress.value) {
        // Back press and outside taps are disabled below, so the confirm button is the normal way
        // out. Both dismiss paths hide the dialog and the menu the same way; neither resets the
        // counters.
        AlertDialog(
            onDismissRequest = {
                isShowExportProgress.value = false
                isShowMenu.value=false
                onDismiss?.invoke()
            },
            dismissButton = null,
            confirmButton = {
                TextButton(
                    onClick = {
                        isShowExportProgress.value = false
                        isShowMenu.value=false
                        onDismiss?.invoke()
                    }
                ) {
                    // The button label switches once isCompleted is true; before that, it reads as
                    // a background-execution option.
                    Text(if (isCompleted.value) LangState.getString(R.string.close) else LangState.getString(R.string.background_exe))
                }
            },
            title = { Text(LangState.getString(R.string.export_action)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // Shows the current item's exportingProgress formatted by toPercentIntStr next
                    // to its saveName.
                    currentVideoState.value?.let { currentVideoState->
                        Text(
                            LangState.getString(
                                R.string.exporting_s_s,
                                currentVideoState.exportingProgress.toPercentIntStr(),
                                currentVideoState.downloadEntity.saveName
                            ),
                        )
                    }
                    // Rendered as index/total, so index 3 with total 12 shows "3/12".
                    Text(
                        LangState.getString(R.string.total_progress_s,"${index.intValue}/${total.intValue}"),
                        color = colorSuccess,
                    )
                    // The failure line appears only after at least one failure is counted.
                    if (failCount.intValue > 0) {
                        Text(
                            LangState.getString(R.string.fail_count_s,failCount.intValue.toString()),
                            color = colorFail
                        )
                    }
                    // Checks only isCompleted, so this message can appear together with a nonzero
                    // fail count.
                    if (isCompleted.value) {
                        // ↓ 显示完成结果
                        Text(
                            text = LangState.getString(R.string.export_success),
                            modifier = Modifier.fillMaxWidth(),  // 占满宽度
                            textAlign = TextAlign.Center,        // 居中（关键！）
                            color = colorSuccess,
                            fontSize = 18.sp,
                        )
                    }
                }

            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        )
    }
}
