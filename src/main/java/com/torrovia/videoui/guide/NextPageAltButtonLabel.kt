/*
 * Shows the next_page string from LangState as a one-line label inside a RowScope, the same output
 * as NextPageButtonLabel.
 */
package com.torrovia.videoui.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

@Composable
fun RowScope.NextPageAltButtonLabel() {
    // The string is looked up on each run of this composable, and any overflow past one line ends
    // in an ellipsis.
    Text(
        LangState.getString(R.string.next_page),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
