/*
 * A notice driven entirely by the caller's isShow flag; dismissing it and pressing OK both only
 * reset that flag.
 */
package com.torrovia.videolib.components.browser.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/** Tells what turning cookies off means for every tab. */
@Composable
fun DisableCookieAlert(isShow: MutableState<Boolean>) {
    // Nothing is composed while the flag is false; the caller opens the dialog by setting it to
    // true.
    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            title = { Text(LangState.getString(R.string.cookies_disabled_for_all_tabs)) },
            text = { Text(LangState.getString(R.string.many_websites_cannot_login_or_session_expires)) },
            confirmButton = {
                Button(onClick = { isShow.value = false }) { Text(LangState.getString(R.string.ok)) }
            }
        )
    }
}
