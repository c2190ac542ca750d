/*
 * Builds the download list's top app bar with a localized title and an overflow icon that shares
 * one boolean state with DownloadingTopBarMenu. A separate helper asks PowerManager whether this
 * app is exempt from battery optimizations.
 */
package com.torrovia.videolib.components.downloading.topbar

import android.content.Context
import android.os.PowerManager
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import com.torrovia.video.R
import com.torrovia.videolib.components.downloading.menu.DownloadingTopBarMenu
import com.torrovia.videolib.core.LangState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadingTopBar() {
    TopAppBar(
        title = { Text(text = LangState.getString(R.string.download_list)) },
        actions = {
            val isShowMenu = remember { mutableStateOf(false) }
            IconButton(onClick = { isShowMenu.value = true }) {
                Icon(Icons.Default.MoreVert, null)
                // The menu gets the same state object that the button sets to true, so it can read
                // that flag.
                DownloadingTopBarMenu(isShowMenu)
            }
        },
    )
}

fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // Returns true only when this app's own package is exempt from the system's battery
    // optimizations.
    return powerManager.isIgnoringBatteryOptimizations(context.packageName)
}
