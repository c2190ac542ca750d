/*
 * A settings row that turns saving of download history on or off. Turning it on applies at once.
 * Turning it off first opens a confirmation dialog, and only the confirm button applies the
 * change. Both paths end in setSaveDownloadHistory, which updates the in-memory flag and the
 * stored preference together.
 */
package com.torrovia.videoui.setting.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

/**
 * 是否保存下载记录（OptionsGet.isSaveDownloadHistory）；关闭前先确认，和下载记录页的菜单一样
 */
@Composable
fun DownloadHistoryRow() {
    // True while the confirmation dialog is shown; it is remembered only while this row stays
    // composed.
    val confirmDisable = remember { mutableStateOf(false) }
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(ImageVector.vectorResource(R.drawable.history), "", Modifier.size(24.dp))
        Spacer(Modifier.size(8.dp))
        Column(Modifier.weight(1f)) {
            Text(LangState.getString(R.string.download_history))
            // The subtitle follows the current flag, so it shows either the enabled text or the
            // notice about what is lost when history is off.
            Text(
                LangState.getString(
                    if (OptionsGet.isSaveDownloadHistory) R.string.download_history_enabled
                    else R.string.download_history_disabled_notification
                ), fontSize = 12.sp
            )
        }
        // Unchecking changes nothing by itself, so checked still reads true until the dialog is
        // confirmed.
        Switch(checked = OptionsGet.isSaveDownloadHistory, onCheckedChange = {
            if (it) setSaveDownloadHistory(true) else confirmDisable.value = true
        })
    }
    // Tapping outside or Cancel only closes the dialog and leaves history saving on; Confirm
    // closes the dialog and then turns it off.
    if (confirmDisable.value) AlertDialog(
        onDismissRequest = { confirmDisable.value = false },
        title = { Text(LangState.getString(R.string.disable_download_history)) },
        text = { Text(LangState.getString(R.string.disable_download_history_warning)) },
        confirmButton = {
            TextButton(onClick = {
                confirmDisable.value = false
                setSaveDownloadHistory(false)
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = { confirmDisable.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}

/**
 * The in-memory flag serves the current session and the preference keeps the choice, so the two
 * always agree after a toggle.
 */
private fun setSaveDownloadHistory(enable: Boolean) {
    OptionsGet.isSaveDownloadHistory = enable
    OptionsPref.setBoolean("is_save_download_history", enable)
}
