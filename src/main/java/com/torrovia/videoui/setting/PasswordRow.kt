/*
 * Draws the settings row for the folder password method, with a lock icon, a title, the current
 * method and a trailing arrow. Tapping anywhere on the row sets VerifyKit.showSetting to true. The
 * subtitle is worked out from VerifyKit.lockMethod each time the row composes, and
 * LangState.getString supplies every text.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.folder_password.LockMethod
import com.torrovia.videolib.core.folder_password.VerifyKit

@Composable
fun PasswordRow() {
    // Because clickable comes before padding, the tap target also covers the 8dp side padding. The
    // row is at least 56dp tall.
    Row(
        modifier = Modifier
            .heightIn(min = 56.dp)
            .clickable { VerifyKit.showSetting = true }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            ImageVector.vectorResource(R.drawable.lock_close_24dp_ffffff),
            contentDescription = "",
            modifier = Modifier.Companion.size(24.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) gives the column all width left after the icons and spacer, so the arrow sits
        // at the trailing edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = LangState.getString(R.string.password_method))
            // This when has no else branch, so it must cover every LockMethod value, and a new
            // value added there needs its own branch here.
            Text(
                text =
                    when (VerifyKit.lockMethod) {
                        LockMethod.NONE -> LangState.getString(R.string.no_password)
                        LockMethod.BIOMETRIC -> LangState.getString(R.string.password_sys)
                        LockMethod.PIN -> LangState.getString(R.string.password_custom)
                    },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp
            )
        }
        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = ""
        )
    }
}
