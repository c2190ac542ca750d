/*
 * Renders a full-width settings row that opens the calculator-password page through
 * ComposeActivity.toPage when tapped. The row shows a calculator image, a localized label and a
 * trailing arrow.
 */
package com.torrovia.videoui.setting.security

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.torrovia.video.R
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.main.Page

@Composable
fun CalcResetPasswordRow() {
    val activity = LocalActivity.current
    // Keying remember on the activity keeps the same lambda across recompositions and rebuilds it
    // only when the hosting activity changes.
    val onClick: () -> Unit = remember(activity) {
        {
            // LocalActivity.current is null when no activity hosts the composition, and the tap is
            // then ignored.
            activity?.let {
                ComposeActivity.toPage(it, Page.SetCalcPasswordPage)
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .minimumInteractiveComponentSize()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Coil loads the drawable resource id, and the 24dp size matches the arrow icon.
        AsyncImage(
            model = R.drawable.ic_calc,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = LangState.getString(R.string.reset_calculator_password),
            modifier = Modifier.weight(1f),
        )
        Box {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                "",
                modifier = Modifier.size(24.dp),
            )
        }
    }
}
