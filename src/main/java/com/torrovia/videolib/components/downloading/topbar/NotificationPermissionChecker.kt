/*
 * Asks the user to turn on notifications when the app's notifications are off, and picks the
 * confirm action by platform version. The check runs in a LaunchedEffect, so the dialog first
 * composes hidden and appears on a later frame if needed. Both buttons and an outside tap only
 * hide the dialog. Nothing records the user's choice, so entering composition again asks again.
 */
package com.torrovia.videolib.components.downloading.topbar

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState

/**
 * Once per start: when the app may not post notifications (the download progress lives there),
 * asks the user to turn them on: the system permission prompt from Android 13, the app's
 * notification settings before.
 */
@Composable
fun NotificationPermissionChecker() {
    val context = LocalContext.current
    val isShow = remember { mutableStateOf(false) }
    // The permission result is only logged; the dialog is already hidden before the request
    // starts, so a denial is not followed up here.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        RR.i("通知权限:$granted")
    }
    LaunchedEffect(Unit) {
        // areNotificationsEnabled reports false whenever the app cannot post notifications,
        // whatever the reason.
        isShow.value = !NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            title = { Text(LangState.getString(R.string.notification)) },
            text = { Text(LangState.getString(R.string.open_notify_text)) },
            confirmButton = {
                Button(onClick = {
                    isShow.value = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // POST_NOTIFICATIONS is a runtime permission only from Android 13
                        // (TIRAMISU), which is why older versions open the settings screen
                        // instead.
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from this context
                        // even when it is not an activity.
                        context.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                }) { Text(LangState.getString(R.string.action_open_notify)) }
            },
            dismissButton = {
                TextButton(onClick = { isShow.value = false }) { Text(LangState.getString(R.string.action_maybe_later)) }
            }
        )
    }
}
