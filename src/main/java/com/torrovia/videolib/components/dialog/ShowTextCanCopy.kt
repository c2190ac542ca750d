/*
 * Shows a dialog driven by the caller's isShowDialog flag. The text can be selected, and the
 * buttons copy it, optionally visit it, or cancel; every path ends by setting the flag to false.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videoui.state.MainState

/**
 * Shows [text] selectable, with Copy and Cancel; [isShowSearchButton] adds Visit, which opens the
 * text in the browser tab.
 */
@Composable
fun ShowTextCanCopy(text: String, isShowDialog: MutableState<Boolean>, isShowSearchButton: Boolean = false) {
    // Everything, including the context read, is composed only while the flag is true.
    if (isShowDialog.value) {
        // Read during composition, because the Copy click cannot read composition locals.
        val context = LocalContext.current
        AlertDialog(
            onDismissRequest = { isShowDialog.value = false },
            text = {
                SelectionContainer { Text(text) }
            },
            confirmButton = {
                Row {
                    // Visit closes the dialog, sends the text to webViewEngine.onGo (skipped if
                    // the engine is null) and switches the bottom bar to index 0.
                    if (isShowSearchButton) {
                        TextButton(onClick = {
                            isShowDialog.value = false
                            DownloadEngine.webViewEngine?.onGo(text)
                            MainState.bottomBarIndexSet(0)
                        }) { Text(LangState.getString(R.string.visit)) }
                    }
                    // Copy closes the dialog after copying; Cancel and an outside tap only close
                    // it.
                    Button(onClick = {
                        SysKit.copyToClipboard(context, text)
                        isShowDialog.value = false
                    }) { Text(LangState.getString(R.string.copy)) }
                }
            },
            dismissButton = {
                TextButton(onClick = { isShowDialog.value = false }) {
                    Text(LangState.getString(R.string.cancel))
                }
            }
        )
    }
}
