package com.torrovia.videolib.components.downloading.topbar

import android.content.Context
import android.os.PowerManager
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadingTopBar() {
    TopAppBar(
        title = { Text(text = "全部开始") },
        actions = {},
    )
}

/**
 * Returns true only when this app's own package is exempt from battery optimization; it queries
 * PowerManager on every call and caches nothing.
 */
fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isIgnoringBatteryOptimizations(context.packageName)
}
