/*
 * Renders a tappable settings row whose click sets a remembered boolean to true. The same state
 * object is handed to ConfirmClearAllWebSiteCookie, so the row and that composable share it.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.components.browser.ConfirmClearAllWebSiteCookie
import com.torrovia.videolib.core.LangState

@Composable
fun CookieRow(){
    // Kept across recompositions by remember and starts false. Only the click below sets it here,
    // so any reset to false can happen only inside ConfirmClearAllWebSiteCookie, the one other
    // holder of this object.
    val showDialog = remember { mutableStateOf(false) }
    // Receives the MutableState itself rather than its current value, so it can both read and
    // change it.
    ConfirmClearAllWebSiteCookie(showDialog)
    Row(
        modifier = Modifier
            .height(56.dp)
            .clickable{
                showDialog.value = true
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.clear_cookie),
            contentDescription = "cookie setting",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the label all leftover width, which pushes the arrow icon to the row's
        // right edge.
        Text(
            text = LangState.getString(R.string.clear_all_cookies), modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = ""
        )

    }
}
