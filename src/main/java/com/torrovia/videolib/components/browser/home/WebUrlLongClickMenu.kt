/*
 * Emits three menu items into a menu that the caller owns, so they appear below the caller's own
 * items. Each click first sets isShowMenu to false and then acts. The two tab entries differ only
 * in the incognitoMode flag passed to addOneView on DownloadEngine.webViewEngine; when that engine
 * is null, the call is skipped and no tab opens. Share hands the URL to the system share sheet.
 */
package com.torrovia.videolib.components.browser.home

import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState

/**
 * Menu entries for a URL, placed inside the caller's DropdownMenu, which already opens it in this
 * tab through [onGo]: open in a new tab, in an incognito tab, or share. Each one closes the menu.
 */
@Composable
fun WebUrlLongClickMenu(isShowMenu: MutableState<Boolean>, url: String, title: String, onGo: (String) -> Unit) {
    // Read during composition and used later in the share click, where composition locals cannot
    // be read.
    val context = LocalContext.current
    DropdownMenuItem(
        text = { Text(LangState.getString(R.string.open_in_new_tab)) },
        onClick = {
            isShowMenu.value = false
            DownloadEngine.webViewEngine?.addOneView(url, incognitoMode = false)
        },
        leadingIcon = { Icon(Icons.AutoMirrored.Filled.OpenInNew, null) }
    )
    DropdownMenuItem(
        text = { Text(LangState.getString(R.string.open_incognito_tab)) },
        onClick = {
            isShowMenu.value = false
            DownloadEngine.webViewEngine?.addOneView(url, incognitoMode = true)
        },
        leadingIcon = { Icon(painterResource(R.drawable.incognito), null) }
    )
    // The title is sent as the subject and the URL as the text. createChooser always shows the
    // picker with the title as its heading, and FLAG_ACTIVITY_NEW_TASK lets startActivity run from
    // a context that is not an Activity.
    DropdownMenuItem(
        text = { Text(LangState.getString(R.string.share)) },
        onClick = {
            isShowMenu.value = false
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, url)
            }
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        },
        leadingIcon = { Icon(Icons.Filled.Share, null) }
    )
}
