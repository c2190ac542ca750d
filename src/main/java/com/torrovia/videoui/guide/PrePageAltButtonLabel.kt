/*
 * Shows the pre_page string from LangState as a one-line label inside a RowScope, the same output
 * as PrePageButtonLabel.
 */
package com.torrovia.videoui.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

@Composable
fun RowScope.PrePageAltButtonLabel() {
    // The string is looked up on each run of this composable, and any overflow past one line ends
    // in an ellipsis.
    Text(
        LangState.getString(R.string.pre_page),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
