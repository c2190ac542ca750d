/*
 * Shows a settings row whose switch turns global cookie disabling on or off, together with an
 * alert whose visibility flag is local remembered state. Each toggle passes the new value to
 * OptionsGet.disableCookie, and only switching it on raises the alert flag.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.components.browser.home.DisableCookieAlert
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

@Composable
fun MyDisableCookies() {
    // This starts false whenever the row enters composition, and the same state object is handed
    // to DisableCookieAlert.
    val isShow = remember { mutableStateOf(false) }
    DisableCookieAlert(isShow)
    Row(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(LangState.getString(R.string.disable_cookies_globally))
        // Weight 1f gives the spacer all the free width, which pushes the switch to the row's end.
        Spacer(modifier = Modifier.weight(1f))
        Switch(OptionsGet.isDisableCookie, onCheckedChange = {
            OptionsGet.disableCookie(it)
            // Turning cookies off shows the alert
            if (it) {
                isShow.value = true
            }
        })
    }
}
