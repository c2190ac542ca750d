package com.torrovia.videolib.components.downloading.topbar

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.DownloadingData

//本次运行中用户点了"以后再说"就不再提示
private var isDismissed by mutableStateOf(false)

/**
 * 有下载任务而通知被关闭时，提示打开通知(通知栏显示下载进度)
 */
@Composable
fun NotificationPermissionChecker() {
    val activity = LocalActivity.current
    val downloadingList by DownloadingData.downloadingList.collectAsState()
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        RR.i("通知权限:$it")
        isDismissed = true
    }
    if (isDismissed || downloadingList.isEmpty() || DownloadEngine.areNotificationsEnabled) return
    AlertDialog(
        onDismissRequest = { isDismissed = true },
        title = { Text(LangState.getString(R.string.notification)) },
        text = { Text(LangState.getString(R.string.open_notify_text)) },
        confirmButton = {
            Button(onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    isDismissed = true
                    activity?.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    )
                }
            }) { Text(LangState.getString(R.string.action_open_notify)) }
        },
        dismissButton = {
            TextButton(onClick = { isDismissed = true }) { Text(LangState.getString(R.string.action_maybe_later)) }
        }
    )
}
