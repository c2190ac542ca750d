/*
 * Draws a 56dp-high settings row with a star icon, a localized rate-our-app label and a trailing
 * arrow, laid out left to right and centred vertically.
 */
package com.torrovia.videoui.setting.other

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.state.MainState

@Composable
fun RateAppRow() {
    // Clickable precedes padding, so the 8dp inset lies inside the tap and ripple area. A tap only
    // sets MainState.isShowRateApp; this row does nothing else.
    Row(
        modifier = Modifier
            .height(56.dp)
            .clickable { MainState.isShowRateApp = true }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Star, "star")
        // Fixed 8dp gap between the star and the label.
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the label all the width left after the icons and spacer, which pins the
        // arrow to the row's end whatever the label's length.
        Text(
            LangState.getString(R.string.rate_our_app),
            modifier = Modifier.weight(1f)
        )
        // The arrow is only a visual cue; a tap anywhere on the row reaches the same clickable.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "")
    }
}
